package evdator.feature;

import java.io.File;

import evdator.data.EvdatorData;
import evdator.io.contamx.PrjData;

/** Application-level events, recorded as changes of {@link #INSTANCE}. */
public class EvdatorEvents {
    public static final EvdatorEvents INSTANCE = new EvdatorEvents();

    private EvdatorEvents() {}

    public static void fire(EvdatorData md, Object event) {
        md.getEvents().changed(INSTANCE, event);
    }

    /** A batch of simulations starts. */
    public static class SimulationBatchBegin {}

    /** A simulation run finished. */
    public static class SimulationComplete {
        public final PrjData prjData;
        public final File prjFile;
        public final int code;

        public SimulationComplete(PrjData prjData, File prjFile, int code) {
            this.prjData = prjData;
            this.prjFile = prjFile;
            this.code = code;
        }
    }

    /** The batch finished. */
    public static class SimulationBatchEnd {}
}
