// Stand-in for the vendor library's IUnitSrc: supplies the display unit of a quantity.
package thunderheadeng.units;

import org.jscience.physics.units.Unit;

/** Supplies the current unit of a quantity. */
public interface IUnitSrc {
    Unit<?> getUnit();
}
