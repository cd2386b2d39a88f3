// Stand-in for the vendor library's ModelBackup: the autosave default.
package thunderheadeng.gui;

import org.jscience.physics.units.NonSI;

import thunderheadeng.units.UnitDouble;

/** Model backup settings. */
public class ModelBackup {
    public static final UnitDouble DEF_AUTOSAVE_PERIOD = new UnitDouble(10, NonSI.MINUTE);
}
