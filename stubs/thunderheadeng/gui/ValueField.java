// Stand-in for the vendor library's ValueField: a text field showing a value through a Format.
package thunderheadeng.gui;

import java.text.Format;
import java.text.ParsePosition;

import javax.swing.JTextField;

/** A text field holding a value written and read through a Format. */
public class ValueField<T> extends JTextField {
    private final transient Format d_format;

    public ValueField(Format format, T value) {
        d_format = format;
        setValue(value);
    }

    public void setValue(T value) {
        setText(value == null ? "" : d_format.format(value));
    }

    /** The parsed text (null when it does not parse). */
    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) d_format.parseObject(getText(), new ParsePosition(0));
    }
}
