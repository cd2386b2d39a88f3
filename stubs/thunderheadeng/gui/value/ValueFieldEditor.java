// Stand-in for the vendor library's ValueFieldEditor: a value editor over a ValueField.
package thunderheadeng.gui.value;

import javax.swing.JComponent;

import thunderheadeng.gui.ValueField;

/** Edits a value in a {@link ValueField}. */
public class ValueFieldEditor<T> implements IValEditor<T> {
    private final Class<T> d_type;
    private final ValueField<T> d_field;

    public ValueFieldEditor(Class<T> type, ValueField<T> field) {
        d_type = type;
        d_field = field;
    }

    @Override
    public JComponent getComponent() {
        return d_field;
    }

    @Override
    public void setValue(T value) {
        d_field.setValue(value);
    }

    @Override
    public T getValue() {
        return d_type.cast(d_field.getValue());
    }
}
