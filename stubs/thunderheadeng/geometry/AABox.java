// Stand-in for the vendor library's AABox: an axis-aligned bounding box.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.search.ITest;

/** Axis-aligned box; empty (min > max) when built from no points. */
public class AABox implements ITest {
    public final Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    public final Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

    /** The box around the given points. */
    public AABox(Iterable<Point3d> pts) {
        for (Point3d p : pts) {
            min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
            max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
        }
    }

    @Override
    public boolean intersects(AABox b, double tol) {
        return min.x - tol <= b.max.x && b.min.x <= max.x + tol
            && min.y - tol <= b.max.y && b.min.y <= max.y + tol
            && min.z - tol <= b.max.z && b.min.z <= max.z + tol;
    }
}
