// Stand-in for the vendor library's GeomNodeUtil: geometry node factories.
package thunderheadeng.geometry.objs.node;

import java.util.ArrayList;
import java.util.List;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomGroup;
import thunderheadeng.geometry.objs.IGeom;

/** Factories for geometry nodes. */
public final class GeomNodeUtil {
    private GeomNodeUtil() {
    }

    /** Leaf node of one geometry. */
    public static IGeomNode newNode(IGeom geom) {
        return new Node(geom, List.of());
    }

    /** Group node of the given children, in order. */
    public static IGeomNode newNode(List<? extends IGeomNode> children) {
        return new Node(EmptyGeom.INSTANCE, List.copyOf(children));
    }

    private record Node(IGeom geom, List<IGeomNode> children) implements IGeomNode {
        @Override
        public IGeomNode flatten() {
            if (children.isEmpty())
                return this;
            List<IGeom> all = new ArrayList<>();
            all.add(geom);
            for (IGeomNode c : children)
                all.add(c.flatten().getLocalGeom());
            return newNode(new GeomGroup(all));
        }

        @Override
        public IGeom getLocalGeom() {
            return geom;
        }
    }
}
