package evdator.feature.comps;

import java.util.Map;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.io.contamx.PrjData;

/** Adds a feature's records to the project data before a simulation; NORMAL writers run first. */
public interface IPrjDataWriter {
    /** When a writer runs: AFTER_NORMAL writers can look up the records of the NORMAL ones. */
    enum Order { NORMAL, AFTER_NORMAL }

    Order getOrder();

    void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData);
}
