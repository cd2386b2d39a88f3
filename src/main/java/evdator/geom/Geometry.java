package evdator.geom;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/** Geometry constants. */
public final class Geometry {
    /** Unit of model coordinates. */
    public static final Unit<?> LENGTH_UNIT = SI.METER;

    private Geometry() {
    }
}
