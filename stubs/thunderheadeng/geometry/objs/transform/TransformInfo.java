// Stand-in for the vendor library's TransformInfo: the matrix of a transform.
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;

/** Transform description handed to IGeom.transform. */
public class TransformInfo {
    private final Matrix4d d_matrix;

    public TransformInfo(Matrix4d m) {
        d_matrix = new Matrix4d(m);
    }

    public Matrix4d getMatrix() {
        return new Matrix4d(d_matrix);
    }

    public boolean isIdentity() {
        Matrix4d id = new Matrix4d();
        id.setIdentity();
        return d_matrix.epsilonEquals(id, 1e-12);
    }
}
