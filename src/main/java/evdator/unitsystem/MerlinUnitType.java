package evdator.unitsystem;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.IUnitSrc;

/** A kind of quantity (by code) whose unit comes from the unit system when asked. */
public class MerlinUnitType implements IUnitSrc {
    public static final int LENGTH = 1, TEMPERATURE = 14, PRESSURE = 15, FLOW = 17, DENSITY = 22;

    private final int d_type;

    public MerlinUnitType(int unitType) {
        d_type = unitType;
    }

    @Override
    public Unit<?> getUnit() {
        return SIUS.getInstance().getUnit(d_type);
    }
}
