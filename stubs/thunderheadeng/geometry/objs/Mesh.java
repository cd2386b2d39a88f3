// Stand-in for the vendor library's Mesh: an indexed triangle or segment mesh.
package thunderheadeng.geometry.objs;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.transform.TransformInfo;

/** Indexed mesh: dim 2 = triangles (indices in threes), dim 1 = segments (indices in pairs). */
public class Mesh implements IGeom {
    private final Point3d[] d_points;
    private final int[] d_indices;
    private final byte d_dim;

    public Mesh(Point3d[] points, int[] indices, byte dim) {
        d_points = points;
        d_indices = indices;
        d_dim = dim;
    }

    /** The options int is accepted and has no effect here. */
    public Mesh(Point3d[] points, int[] indices, byte dim, int options) {
        this(points, indices, dim);
    }

    @Override
    public int getNumPrims(int kind) {
        return kind == 1 && d_dim == 2 ? d_indices.length / 3 : kind == 2 && d_dim == 1 ? d_indices.length / 2 : 0;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options) {
        Point3d[] pts = new Point3d[d_points.length];
        for (int i = 0; i < pts.length; i++)
            pts[i] = Util3D.xform(ti.getMatrix(), d_points[i]);
        return new Mesh(pts, d_indices, d_dim);
    }

    /** Segment mesh of the distinct edges of this triangle mesh. */
    public Mesh generateOutlines() {
        Set<List<Integer>> edges = new LinkedHashSet<>();
        for (int t = 0; t + 2 < d_indices.length; t += 3)
            for (int k = 0; k < 3; k++) {
                int a = d_indices[t + k], b = d_indices[t + (k + 1) % 3];
                edges.add(List.of(Math.min(a, b), Math.max(a, b)));
            }
        int[] idx = new int[edges.size() * 2];
        int i = 0;
        for (List<Integer> e : edges) {
            idx[i++] = e.get(0);
            idx[i++] = e.get(1);
        }
        return new Mesh(d_points, idx, (byte) 1);
    }
}
