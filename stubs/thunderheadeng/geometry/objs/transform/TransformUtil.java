// Stand-in for the vendor library's TransformUtil: basic transform factories.
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Factories for translation, scaling and rotation. */
public final class TransformUtil {
    private TransformUtil() {
    }

    public static ITransform translate(Point3d p) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(p));
        return new MatrixXform(m);
    }

    public static ITransform scale(double sx, double sy, double sz) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.m00 = sx;
        m.m11 = sy;
        m.m22 = sz;
        return new MatrixXform(m);
    }

    /** Right-handed rotation by angleRad about the axis (ax, ay, az) through the origin. */
    public static ITransform rotate(double ax, double ay, double az, double angleRad) {
        Matrix4d m = new Matrix4d();
        m.set(new AxisAngle4d(ax, ay, az, angleRad));
        return new MatrixXform(m);
    }
}
