// Stand-in for the vendor library's Util3D: static vector helpers.
package thunderheadeng.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Static 3-D vector helpers. */
public final class Util3D {
    public static final Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);

    private Util3D() {
    }

    public static Point3d scale(Point3d p, double s) {
        return new Point3d(p.x * s, p.y * s, p.z * s);
    }

    /** Tolerance for testParallel from the largest angle (radians) between parallel vectors. */
    public static double toParallelTol(double angleRad) {
        return 1 - Math.cos(angleRad);
    }

    /** True when a and b point along the same line (either sense) within tol. */
    public static boolean testParallel(Vector3d a, Vector3d b, double tol) {
        return Math.abs(a.dot(b)) >= (1 - tol) * a.length() * b.length();
    }

    public static Point3d xform(Matrix4d m, Point3d p) {
        Point3d r = new Point3d();
        m.transform(p, r);
        return r;
    }

    /** Transforms a direction (no translation). */
    public static Vector3d xform(Matrix4d m, Vector3d v) {
        Vector3d r = new Vector3d();
        m.transform(v, r);
        return r;
    }
}
