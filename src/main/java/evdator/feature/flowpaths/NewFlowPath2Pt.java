package evdator.feature.flowpaths;

import evdator.Intl;

/** Model menu tool: a new flow path joining the surfaces at two points typed as "x y z" (metres). */
public class NewFlowPath2Pt extends NewFlowPath1Pt {
    public NewFlowPath2Pt() {
        super(2, Intl.intl("New Flow Path (&2 Points)..."));
    }
}
