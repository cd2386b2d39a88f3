package evdator.feature.flowpaths;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.IMerlinObj;

/** Root of the flow elements ("flowelements.data"). */
public class FlowElementRoot extends Composite<IMerlinObj> {
    private static final long serialVersionUID = 1L;

    /** Kinds of built-in default elements. */
    public enum Default {
        AREA_AREA
    }

    public FlowElementRoot() {
        super(Intl.intl("Flow Elements"));
    }
}
