/*
 * Represents a building level as a composite of rooms with two length properties: elevation
 * (default 0 m) and height (default 3 m). Both are registered in the level's own property
 * definitions, which extend the named-object ones. Rooms read getWorkingZ and getTopZ to place
 * their floor and ceiling faces.
 */
package evdator.data.schematics;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.NamedMerlinObj;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.props.DisplayProps;
import evdator.feature.props.PropertyDefs;
import evdator.geom.Geometry;
import evdator.unitsystem.MerlinUnitType;

/** A building level: its rooms span elevation to elevation + height. */
public class Floor extends Composite<SchematicRoom> {
    private static final long serialVersionUID = 1L;

    public static final PropertyDefs<Floor> PROP_TYPES = new PropertyDefs<>(NamedMerlinObj.PROP_TYPES);

    public static final TypedProp<UnitDouble> ELEVATION = DisplayProps.build("Floor.ELEVATION", new UnitDouble(0, SI.METER),
        Intl.intl("Elevation"), "", MerlinUnitType.LENGTH)
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public static final TypedProp<UnitDouble> HEIGHT = DisplayProps.build("Floor.HEIGHT", new UnitDouble(3, SI.METER),
        Intl.intl("Height"), "", MerlinUnitType.LENGTH)
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public Floor(String name) {
        super(name);
    }

    public UnitDouble getWorkingZ() {
        return get(ELEVATION);
    }

    /** Elevation + height, in metres. */
    public double getTopZ() {
        // Both lengths are converted to Geometry.LENGTH_UNIT before adding, so values stored in
        // different units still sum correctly; for example, elevation 3 m with the default height
        // of 3 m gives 6.
        return getWorkingZ().get(Geometry.LENGTH_UNIT) + get(HEIGHT).get(Geometry.LENGTH_UNIT);
    }

    @Override
    protected PropertyDefs<Floor> getPropertyDefs() {
        return PROP_TYPES;
    }
}
