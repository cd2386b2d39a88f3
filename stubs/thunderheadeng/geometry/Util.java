// Stand-in for the vendor library's Util: plane frame helpers.
package thunderheadeng.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/** Static geometry helpers. */
public final class Util {
    private Util() {
    }

    /** Matrix from the plane's local frame (origin = plane point, z = normal) to world. */
    public static Matrix4d getLocalToWorldXform(Plane3d plane) {
        Vector3d z = plane.normal;
        Vector3d x = new Vector3d();
        x.cross(Math.abs(z.z) < 0.9 ? Util3D.VEC3D_ZPOS : new Vector3d(1, 0, 0), z);
        x.normalize();
        Vector3d y = new Vector3d();
        y.cross(z, x);
        Matrix4d m = new Matrix4d();
        m.setColumn(0, x.x, x.y, x.z, 0);
        m.setColumn(1, y.x, y.y, y.z, 0);
        m.setColumn(2, z.x, z.y, z.z, 0);
        m.setColumn(3, plane.point.x, plane.point.y, plane.point.z, 1);
        return m;
    }
}
