/*
 * Extends a typed property with a group name, display name, description, optional value-editor
 * supplier and optional formatter, and serves them through the IDisplayProp getters.
 */
package evdator.feature.props;

import java.util.Set;
import java.util.function.Function;

import thunderheadeng.util.TypedProp;

public class DisplayProp<T> extends TypedProp<T> implements IDisplayProp<T>{
    public final String groupName;

    public final String name;

    public final String desc;

    /**
     * When null, the interface's newValueEditor returns an empty Optional, so no editor is
     * offered.
     */
    public final IDisplayProp.ValEditorSupplier<T> valEditorSupplier;

    /** An optional value-to-string formatter. */
    public final Function<T,String> formatValue;
    
	// Use TypedProps Builder instead.
	public DisplayProp(Object key, final String groupName, final String name, final String desc
			,Class<T> clazz
			,T defaultVal
			,final IDisplayProp.ValEditorSupplier<T> valEditorSupplier
			,final Function<T,String> formatValue
			,Set<Object> markers)
	{
		// Key, type, default value and markers are handled by the typed-property base.
		super(key, clazz, defaultVal, markers);
		this.groupName = groupName;
		this.name = name;
		this.desc = desc;
		this.valEditorSupplier = valEditorSupplier;
		this.formatValue = formatValue;
	}
	
	/**
	 * A null formatter falls back to the interface default, which renders null as a localized
	 * "<undefined>" and otherwise uses toString.
	 */
	@Override public String formatValue(final T val) {
	    return (formatValue != null)
	    		? formatValue.apply(val) : IDisplayProp.super.formatValue(val);
	}
	
    // IDisplayProp interface
	
    @Override
    public String getGroupDisplayName() {
        return groupName;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getDisplayDesc() {
        return desc;
    }

    @Override
    public IDisplayProp.ValEditorSupplier<T> getValEditorSupplier() {
        return valEditorSupplier;
    }
}
