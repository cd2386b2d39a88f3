package evdator.data.value;

import java.io.Serializable;

import thunderheadeng.units.UnitDouble;

/** A time schedule of values; only constant schedules exist. */
public class Schedule implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UnitDouble d_value;

    private Schedule(UnitDouble value) {
        d_value = value;
    }

    public static Schedule newConstant(UnitDouble value) {
        return new Schedule(value);
    }

    public boolean isConstant() {
        return true;
    }

    /** The value of a constant schedule. */
    public UnitDouble getConstantValue() {
        return d_value;
    }

    @Override
    public String toString() {
        return d_value.toString();
    }
}
