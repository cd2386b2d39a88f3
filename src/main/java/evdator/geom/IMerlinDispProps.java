/*
 * Display settings that answer typed props through get and give the edge look for an object, its
 * schematic kind, a sub-part and a scale.
 */
package evdator.geom;

import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.util.TypedProp;

import evdator.data.IMerlinObj;

/** Display settings handed to getDisplayGeom. */
public interface IMerlinDispProps extends IDisplayProps {
    /** Kinds of schematic primitives. */
    enum SchematicType {
        BOUNDARY
    }

    <T> T get(TypedProp<T> prop);

    IPrimProps getEdgeProps(IMerlinObj obj, SchematicType type, Object sub, float scale);
}
