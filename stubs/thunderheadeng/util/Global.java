// Stand-in for the vendor library's Global: value formatting.
package thunderheadeng.util;

import java.math.BigDecimal;
import java.math.MathContext;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;

/** Global helpers. */
public final class Global {
    /** The value in that unit, 4 significant digits, followed by the unit symbol. */
    public static String format(UnitDouble value, Unit<?> unit) {
        double v = value.getValue(unit);
        String n = Double.isFinite(v)
                ? new BigDecimal(v).round(new MathContext(4)).stripTrailingZeros().toPlainString()
                : String.valueOf(v);
        return (n + " " + unit).trim();
    }
}
