/*
 * Maps each MerlinUnitType code to an SI unit through one shared instance; any code not listed
 * gets the dimensionless unit.
 */
package evdator.unitsystem;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

/** The SI unit system (the only one). */
public class SIUS implements UnitSystem {
    private static final SIUS s_instance = new SIUS();

    public static SIUS getInstance() {
        return s_instance;
    }

    @Override
    public String getSystemName() {
        return "SI";
    }

    @Override
    public Unit<?> getUnit(int unitType) {
        return switch (unitType) {
            case MerlinUnitType.LENGTH -> SI.METER;
            // Temperature is in Celsius, not kelvin.
            case MerlinUnitType.TEMPERATURE -> SI.CELSIUS;
            case MerlinUnitType.PRESSURE -> SI.PASCAL;
            // Flow is a mass rate in kilograms per second, and density is in kilograms per cubic
            // metre.
            case MerlinUnitType.FLOW -> SI.KILOGRAM.divide(SI.SECOND);
            case MerlinUnitType.DENSITY -> SI.KILOGRAM.divide(SI.METER.pow(3));
            default -> Unit.ONE;
        };
    }
}
