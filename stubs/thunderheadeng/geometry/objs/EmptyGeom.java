// Stand-in for the vendor library's EmptyGeom: geometry with no primitives.
package thunderheadeng.geometry.objs;

import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Geometry with no primitives. */
public class EmptyGeom implements IGeom {
    public static final EmptyGeom INSTANCE = new EmptyGeom();

    private EmptyGeom() {
    }

    @Override
    public int getNumPrims(int kind) {
        return 0;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options) {
        return this;
    }
}
