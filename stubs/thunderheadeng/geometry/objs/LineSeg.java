// Stand-in for the vendor library's LineSeg: one line segment.
package thunderheadeng.geometry.objs;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** One line segment (one edge). */
public class LineSeg implements IGeom {
    public final Point3d a;
    public final Point3d b;

    public LineSeg(Point3d a, Point3d b) {
        this.a = new Point3d(a);
        this.b = new Point3d(b);
    }

    @Override
    public int getNumPrims(int kind) {
        return kind == 2 ? 1 : 0;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options) {
        return new LineSeg(Util3D.xform(ti.getMatrix(), a), Util3D.xform(ti.getMatrix(), b));
    }
}
