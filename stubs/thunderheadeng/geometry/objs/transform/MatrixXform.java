// Stand-in for the vendor library's MatrixXform: a transform given by a 4x4 matrix.
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;

/** Transform given by a 4x4 matrix. */
public class MatrixXform implements ITransform {
    private final Matrix4d d_matrix;

    public MatrixXform(Matrix4d m) {
        d_matrix = new Matrix4d(m);
    }

    @Override
    public ITransform concatenate(ITransform t) {
        Matrix4d m = new Matrix4d(d_matrix);
        m.mul(t.getInfo().getMatrix());
        return new MatrixXform(m);
    }

    @Override
    public TransformInfo getInfo() {
        return new TransformInfo(d_matrix);
    }
}
