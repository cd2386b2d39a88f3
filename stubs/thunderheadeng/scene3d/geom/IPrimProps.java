// Stand-in for the vendor library's IPrimProps: render style of one primitive.
package thunderheadeng.scene3d.geom;

import java.awt.Color;

/** Render style of one primitive (face or edge). */
public interface IPrimProps {
    /** Solid line: factor 1, all pattern bits set. */
    int DEF_STIPPLE = Edge.makeStipple(1, (short) 0xFFFF);

    Color getColor();

    double getEdgeWidth();

    /** Style of a face. */
    class Face implements IPrimProps {
        public final Color color;

        /** texture and flags are accepted and have no effect here. */
        public Face(Color color, Object texture, int flags) {
            this.color = color;
        }

        @Override
        public Color getColor() {
            return color;
        }

        @Override
        public double getEdgeWidth() {
            return 0;
        }
    }

    /** Style of an edge: colour, width in pixels, stipple (factor and 16-bit pattern). */
    class Edge implements IPrimProps {
        public final Color color;
        public final double width;
        public final int stipple;

        /** flags are accepted and have no effect here. */
        public Edge(Color color, double width, int stipple, int flags) {
            this.color = color;
            this.width = width;
            this.stipple = stipple;
        }

        /** Packs a repeat factor (high bits) and a 16-bit on/off pattern (low bits). */
        public static int makeStipple(int factor, short pattern) {
            return factor << 16 | pattern & 0xFFFF;
        }

        @Override
        public Color getColor() {
            return color;
        }

        @Override
        public double getEdgeWidth() {
            return width;
        }
    }
}
