// Stand-in for the vendor library's IValEditor: an editor component for one value.
package thunderheadeng.gui.value;

import javax.swing.JComponent;

/** An editor of one value: its component, the value shown, the value entered. */
public interface IValEditor<T> {
    JComponent getComponent();

    void setValue(T value);

    T getValue();
}
