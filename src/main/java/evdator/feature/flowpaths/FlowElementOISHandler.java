package evdator.feature.flowpaths;

import thunderheadeng.util.WarningReport;

import evdator.data.EvdatorData;
import evdator.io.EvdatorOIS;
import evdator.io.IInputStreamFeatureHandler;

/** File upgrades of flow elements: no update step is known, so none is applied. */
public class FlowElementOISHandler implements IInputStreamFeatureHandler {
    @Override
    public boolean applyVersionUpdates(int updateVersionNumber, int streamVersionNumber, EvdatorOIS.DecisionMaker responseHandler,
            EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd) {
        return false;
    }
}
