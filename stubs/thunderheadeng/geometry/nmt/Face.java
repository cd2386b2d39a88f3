// Stand-in for the vendor library's nmt Face: a planar polygon with its outward normal.
package thunderheadeng.geometry.nmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Plane3d;

/** Planar polygon (points in order, not repeating the first) with a unit outward normal. */
public class Face {
    private final List<Point3d> d_points = new ArrayList<>();
    private final Vector3d d_normal;

    public Face(List<Point3d> points, Vector3d normal) {
        for (Point3d p : points)
            d_points.add(new Point3d(p));
        d_normal = new Vector3d(normal);
        d_normal.normalize();
    }

    public List<Point3d> getPoints() {
        return Collections.unmodifiableList(d_points);
    }

    public Vector3d getNormal() {
        return new Vector3d(d_normal);
    }

    public Plane3d getPlane() {
        return new Plane3d(d_normal, d_points.get(0));
    }
}
