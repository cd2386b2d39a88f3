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
        private final Color d_color;

        /** texture and flags are accepted and have no effect here. */
        public Face(Color color, Object texture, int flags) {
            d_color = color;
        }

        @Override
        public Color getColor() {
            return d_color;
        }

        @Override
        public double getEdgeWidth() {
            return 0;
        }
    }

    /** Style of an edge: colour and width in pixels. */
    class Edge implements IPrimProps {
        private final Color d_color;
        private final double d_width;

        /** stipple (see makeStipple) and flags are accepted and have no effect here. */
        public Edge(Color color, double width, int stipple, int flags) {
            d_color = color;
            d_width = width;
        }

        /** Packs a repeat factor (high bits) and a 16-bit on/off pattern (low bits). */
        public static int makeStipple(int factor, short pattern) {
            return factor << 16 | pattern & 0xFFFF;
        }

        @Override
        public Color getColor() {
            return d_color;
        }

        @Override
        public double getEdgeWidth() {
            return d_width;
        }
    }
}
