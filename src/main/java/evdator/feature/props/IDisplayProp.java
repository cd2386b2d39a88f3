package evdator.feature.props;

import java.util.Optional;

import thunderheadeng.gui.value.IValEditor;

import evdator.Intl;
import evdator.data.EvdatorData;

/**
 * Simple model for use in a UI PropMap editor component.
 * <p>
 * Used to provide some user documentation and editability of props.
 *
 */
public interface IDisplayProp<T>{
	String getGroupDisplayName();
	String getDisplayName();
	String getDisplayDesc();
    ValEditorSupplier<T> getValEditorSupplier();
    
    default Optional<IValEditor<T>> newValueEditor(EvdatorData md, boolean editorInline) {
        final ValEditorSupplier<T> s = getValEditorSupplier();
        // The supplier runs on every call. A null editor from it makes Optional.of throw
        // NullPointerException.
        return (s==null) ? Optional.empty() : Optional.of(s.get(md,editorInline));
    }
    
    /** Supplies a value editor for use in editing this property. */
    public interface ValEditorSupplier<T> {
        public IValEditor<T> get(final EvdatorData md, boolean editorInline);
    }
    
    ///////////////////
    // Value formatting (for IDisplayProps)
    
    /** Format the property value as a string. */
    default String formatValue(final T val) {
        return format(val);
    }
	
    public static String format(Object value) {
		// Null renders as a localized "<undefined>"; anything else uses toString.
		return (value==null) ? Intl.intl("<undefined>") : value.toString();
	}
}
