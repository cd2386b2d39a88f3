// Stand-in for the vendor library's UnitDouble: an immutable value with its unit.
package thunderheadeng.units;

import java.io.Serializable;

import org.jscience.physics.units.Unit;

import thunderheadeng.util.Global;

/** A value with its unit. */
public class UnitDouble implements Serializable {
    private final double d_value;
    private final Unit<?> d_unit;

    public UnitDouble(double value, Unit<?> unit) {
        d_value = value;
        d_unit = unit;
    }

    /** The value converted to that unit. */
    public double getValue(Unit<?> unit) {
        return d_unit.convert(d_value, unit);
    }

    /** Same as {@link #getValue}. */
    public double get(Unit<?> unit) {
        return getValue(unit);
    }

    public Unit<?> getUnit() {
        return d_unit;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UnitDouble u && u.d_value == d_value && u.d_unit.equals(d_unit);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(d_value) + d_unit.hashCode();
    }

    @Override
    public String toString() {
        return Global.format(this, d_unit);
    }
}
