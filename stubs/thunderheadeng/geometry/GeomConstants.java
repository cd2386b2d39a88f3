// Stand-in for the vendor library's GeomConstants: shared geometry constants.
package thunderheadeng.geometry;

import javax.vecmath.Point3d;

/** Geometry constants. */
public final class GeomConstants {
    public static final Point3d PNT3D_ORIGIN = new Point3d();

    private GeomConstants() {
    }
}
