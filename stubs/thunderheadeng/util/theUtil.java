// Stand-in for the vendor library's theUtil: small numeric and array helpers.
package thunderheadeng.util;

import java.util.List;

import javax.vecmath.Point3d;

/** Small numeric and array helpers. */
public final class theUtil {
    /** a + (b - a)·t. */
    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static Point3d[] toArray(List<Point3d> list) {
        return list.toArray(new Point3d[0]);
    }

    public static int[] toIntArray(List<Integer> list) {
        return list.stream().mapToInt(Integer::intValue).toArray();
    }
}
