package evdator.io;

import thunderheadeng.util.WarningReport;

import evdator.data.EvdatorData;

/** A feature's update steps for models read from older files. */
public interface IInputStreamFeatureHandler {
    /** Applies the step of updateVersionNumber when the stream is older; true when the model changed. */
    boolean applyVersionUpdates(int updateVersionNumber, int streamVersionNumber, EvdatorOIS.DecisionMaker responseHandler,
            EvdatorOIS.ChangeTracker changes, WarningReport warns, EvdatorData vd);
}
