// Stand-in for the vendor library's DisplayGeom: renderer input (geometry plus styles).
package thunderheadeng.scene3d.geom;

import java.util.List;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;

/** Geometry to draw with its per-primitive styles. */
public class DisplayGeom {
    /** Nothing to draw. */
    public static final DisplayGeom EMPTY = new DisplayGeom(GeomNodeUtil.newNode(EmptyGeom.INSTANCE), List::of);

    public final IGeomNode geom;
    public final IPropsSrc props;

    public DisplayGeom(IGeomNode geom, IPropsSrc props) {
        this.geom = geom;
        this.props = props;
    }
}
