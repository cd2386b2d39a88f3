// Stand-in for the vendor library's LineSeg: one line segment.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** One line segment (one edge). */
public class LineSeg implements IGeom {
    private final Point3d d_a;
    private final Point3d d_b;

    public LineSeg(Point3d a, Point3d b) {
        d_a = new Point3d(a);
        d_b = new Point3d(b);
    }

    @Override
    public int getNumPrims(int kind) {
        return kind == 2 ? 1 : 0;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options) {
        return new LineSeg(Util3D.xform(ti.getMatrix(), d_a), Util3D.xform(ti.getMatrix(), d_b));
    }
}
