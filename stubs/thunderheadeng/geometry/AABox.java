// Stand-in for the vendor library's AABox: an axis-aligned bounding box.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.search.ITest;

/** Axis-aligned box; empty (min > max) when built from no points. */
public class AABox implements ITest {
    private final Point3d d_min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    private final Point3d d_max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

    /** The box around the given points. */
    public AABox(Iterable<Point3d> pts) {
        for (Point3d p : pts) {
            d_min.set(Math.min(d_min.x, p.x), Math.min(d_min.y, p.y), Math.min(d_min.z, p.z));
            d_max.set(Math.max(d_max.x, p.x), Math.max(d_max.y, p.y), Math.max(d_max.z, p.z));
        }
    }

    @Override
    public boolean intersects(AABox b, double tol) {
        return d_min.x - tol <= b.d_max.x && b.d_min.x <= d_max.x + tol
            && d_min.y - tol <= b.d_max.y && b.d_min.y <= d_max.y + tol
            && d_min.z - tol <= b.d_max.z && b.d_min.z <= d_max.z + tol;
    }
}
