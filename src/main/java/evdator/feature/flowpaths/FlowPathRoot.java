package evdator.feature.flowpaths;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.IMerlinObj;

/** Root of the flow paths ("flowpaths.data"): flow paths and flow path groups. */
public class FlowPathRoot extends Composite<IMerlinObj> {
    private static final long serialVersionUID = 1L;

    public FlowPathRoot() {
        super(Intl.intl("Flow Paths"));
    }

    /** A group of flow paths. */
    public static class FlowPathNode extends Composite<IMerlinObj> {
        private static final long serialVersionUID = 1L;

        public FlowPathNode(String name) {
            super(name);
        }
    }
}
