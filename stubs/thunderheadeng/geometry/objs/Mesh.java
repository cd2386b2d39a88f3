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
    public final Point3d[] points;
    public final int[] indices;
    public final byte dim;

    public Mesh(Point3d[] points, int[] indices, byte dim) {
        this.points = points;
        this.indices = indices;
        this.dim = dim;
    }

    /** The options int is accepted and has no effect here. */
    public Mesh(Point3d[] points, int[] indices, byte dim, int options) {
        this(points, indices, dim);
    }

    @Override
    public int getNumPrims(int kind) {
        return kind == 1 && dim == 2 ? indices.length / 3 : kind == 2 && dim == 1 ? indices.length / 2 : 0;
    }

    @Override
    public IGeom transform(TransformInfo ti, int options) {
        Point3d[] pts = new Point3d[points.length];
        for (int i = 0; i < pts.length; i++)
            pts[i] = Util3D.xform(ti.getMatrix(), points[i]);
        return new Mesh(pts, indices, dim);
    }

    /** Segment mesh of the distinct triangle edges (a segment mesh returns itself). */
    public Mesh generateOutlines() {
        if (dim != 2)
            return this;
        Set<List<Integer>> edges = new LinkedHashSet<>();
        for (int t = 0; t + 2 < indices.length; t += 3)
            for (int k = 0; k < 3; k++) {
                int a = indices[t + k], b = indices[t + (k + 1) % 3];
                edges.add(List.of(Math.min(a, b), Math.max(a, b)));
            }
        int[] idx = new int[edges.size() * 2];
        int i = 0;
        for (List<Integer> e : edges) {
            idx[i++] = e.get(0);
            idx[i++] = e.get(1);
        }
        return new Mesh(points, idx, (byte) 1);
    }
}
