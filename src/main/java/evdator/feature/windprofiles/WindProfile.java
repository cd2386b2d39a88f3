/*
 * A named model object with a description and a list of pressure coefficients. Both are registered
 * in its own PropertyDefs, which extends NamedMerlinObj's, and getPropertyDefs returns that table
 * so instances use both sets.
 */
package evdator.feature.windprofiles;

import java.util.List;

import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.NamedMerlinObj;
import evdator.feature.props.DisplayProps;
import evdator.feature.props.PropertyDefs;
import evdator.feature.props.TypedProps;

/** Wind pressure profile: pressure coefficients by wind angle. */
public class WindProfile extends NamedMerlinObj {
    private static final long serialVersionUID = 1L;

    /**
     * Must stay declared above DESC and COEFFICIENTS: their static initializers register with it
     * and would see null if it came later.
     */
    public static final PropertyDefs<WindProfile> PROP_TYPES = new PropertyDefs<>(NamedMerlinObj.PROP_TYPES);

    public static final TypedProp<String> DESC = DisplayProps.build("WindProfile.DESC", "", Intl.intl("Description"), "")
            .attrStoreAsPlainOldData(PROP_TYPES)
            .attrFinish();

    public static final TypedProp<List<Double>> COEFFICIENTS = TypedProps.<List<Double>>buildGeneric("WindProfile.COEFFICIENTS", List.class, List.of())
            .attrStoreAsPlainOldData(PROP_TYPES)
            .attrFinish();

    public WindProfile(String name) {
        super(name);
    }

    @Override
    protected PropertyDefs<WindProfile> getPropertyDefs() {
        return PROP_TYPES;
    }
}
