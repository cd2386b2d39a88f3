// Stand-in for the vendor library's IGeom: a piece of geometry made of primitives.
package thunderheadeng.geometry.objs;

import java.io.Serializable;

import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Geometry of primitives; getNumPrims(1) counts faces (triangles), getNumPrims(2) edges (segments). */
public interface IGeom extends Serializable {
    int getNumPrims(int kind);

    /** True when there are no primitives (the flag is accepted and has no effect). */
    default boolean isEmpty(boolean deep) {
        return getNumPrims(1) + getNumPrims(2) == 0;
    }

    /** A transformed copy. */
    IGeom transform(TransformInfo ti, int options);
}
