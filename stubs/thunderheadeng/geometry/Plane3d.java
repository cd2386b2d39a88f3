// Stand-in for the vendor library's Plane3d: a plane by unit normal and point.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/** Plane through a point with a unit normal. */
public class Plane3d {
    public final Vector3d normal;
    public final Point3d point;

    public Plane3d(Vector3d normal, Point3d point) {
        this.normal = new Vector3d(normal);
        this.normal.normalize();
        this.point = new Point3d(point);
    }

    /** Signed distance of p from the plane (positive on the normal's side). */
    public double distance(Point3d p) {
        return normal.x * (p.x - point.x) + normal.y * (p.y - point.y) + normal.z * (p.z - point.z);
    }
}
