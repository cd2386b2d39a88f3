// Stand-in for the vendor library's nmt Model: a list of planar faces.
package thunderheadeng.geometry.nmt;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;

/** Surface model: a list of planar faces. */
public class Model {
    private final List<Face> d_faces = new ArrayList<>();

    /** Result of testPointOnFace. */
    public static class PointTest {
        /** The point's projection on the face plane lies outside the polygon (edges count as inside). */
        public boolean outside;
    }

    public void addFace(Face f) {
        d_faces.add(f);
    }

    public List<Face> getFaces() {
        return d_faces;
    }

    public AABox getBounds() {
        List<Point3d> pts = new ArrayList<>();
        for (Face f : d_faces)
            pts.addAll(f.getPoints());
        return new AABox(pts);
    }

    /** Classifies p's projection on the face's plane against the face polygon. */
    public PointTest testPointOnFace(Face f, Point3d p) {
        PointTest r = new PointTest();
        Vector3d n = f.getNormal();
        // drop the normal's largest axis: (u, v) are the other two coordinates
        double ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
        int drop = ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
        double[] q = uv(p, drop);
        List<Point3d> pts = f.getPoints();
        boolean in = false;
        for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
            double[] a = uv(pts.get(i), drop), b = uv(pts.get(j), drop);
            double eu = b[0] - a[0], ev = b[1] - a[1], len2 = eu * eu + ev * ev;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((q[0] - a[0]) * eu + (q[1] - a[1]) * ev) / len2));
            if (Math.hypot(a[0] + t * eu - q[0], a[1] + t * ev - q[1]) < 1e-9) {
                return r;
            }
            if ((a[1] > q[1]) != (b[1] > q[1]) && q[0] < a[0] + (q[1] - a[1]) * eu / ev)
                in = !in;
        }
        r.outside = !in;
        return r;
    }

    private static double[] uv(Point3d p, int drop) {
        return drop == 0 ? new double[] { p.y, p.z } : drop == 1 ? new double[] { p.z, p.x } : new double[] { p.x, p.y };
    }
}
