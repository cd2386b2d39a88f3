package evdator.feature.flowpaths;

import java.awt.Color;
import java.util.EnumSet;

import thunderheadeng.util.TypedProp;
import thunderheadeng.util.TypedProps;

/** Display options of flow paths. */
public final class FlowPathDispProps {
    /** Display options. */
    public enum Options {
        SHOW_AREA_CALCULATION
    }

    public static final TypedProp<EnumSet<Options>> OPTIONS = TypedProps.newProp("FlowPathDispProps.OPTIONS", EnumSet.noneOf(Options.class));

    /** Colour of the area-calculation overlay. */
    public static final Color FLOW_AREA_COLOR = new Color(255, 170, 0);

    private FlowPathDispProps() {
    }
}
