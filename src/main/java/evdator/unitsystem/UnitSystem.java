package evdator.unitsystem;

import org.jscience.physics.units.Unit;

/** A set of display units, one per {@link MerlinUnitType} code. */
public interface UnitSystem {
    String getSystemName();

    Unit<?> getUnit(int unitType);

    default Unit<?> getPressure() {
        return getUnit(MerlinUnitType.PRESSURE);
    }

    default Unit<?> getDesignFlowRate() {
        return getUnit(MerlinUnitType.FLOW);
    }

    default Unit<?> getTemperature() {
        return getUnit(MerlinUnitType.TEMPERATURE);
    }
}
