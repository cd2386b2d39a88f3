// Stand-in for the vendor library's StringFormat: the identity text format.
package thunderheadeng.gui.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/** Formats a value as its string; parses the text as is. */
public class StringFormat extends Format {
    @Override
    public StringBuffer format(Object obj, StringBuffer to, FieldPosition pos) {
        return to.append(obj);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        String s = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return s;
    }
}
