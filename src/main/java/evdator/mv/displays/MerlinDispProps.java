package evdator.mv.displays;

import java.awt.Color;

import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TypedProp;

import evdator.data.IMerlinObj;
import evdator.geom.IMerlinDispProps;

/** Display settings of the model view, kept in its own property set. */
public class MerlinDispProps implements IMerlinDispProps {
    /** How rooms are coloured; prefId is the value stored in prefs. */
    public enum ColorRoomsBy {
        SET_COLOR;

        public final int prefId = ordinal();
    }

    private final PropertySet d_props = new PropertySet();

    @Override
    public <T> T get(TypedProp<T> prop) {
        return d_props.get(prop);
    }

    public <T> void set(TypedProp<T> prop, T value) {
        d_props.set(prop, value);
    }

    @Override
    public IPrimProps getEdgeProps(IMerlinObj obj, SchematicType type, Object sub, float scale) {
        return new IPrimProps.Edge(Color.BLACK, 1, IPrimProps.DEF_STIPPLE, 0);
    }
}
