// Stand-in for the vendor library's GeomGroup: a group of geometries.
package thunderheadeng.geometry.objs;

import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Group of child geometries; primitives are ordered child by child. */
public class GeomGroup implements IGeom {
    private static final long serialVersionUID = 1L;

    private final List<IGeom> d_children;

    public GeomGroup(List<? extends IGeom> children) {
        d_children = new ArrayList<>(children);
    }

    @Override
    public int getNumPrims(int kind) {
        int n = 0;
        for (IGeom g : d_children)
            n += g.getNumPrims(kind);
        return n;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options) {
        List<IGeom> out = new ArrayList<>();
        for (IGeom g : d_children)
            out.add(g.transform(ti, options));
        return new GeomGroup(out);
    }
}
