/*
 * Fills each tree-view slot of an entry point from its helper, or from a default when the helper
 * left that slot null, so the tree can call any slot without a null check. The defaults use
 * NamedMerlinObj for names and renaming and Composite for children. They report no errors and no
 * icon. isVisible is the only slot taken straight from the constructor argument, with no default.
 */
package evdator.treeview;

import java.awt.Font;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

import evdator.EntryPoint.AsyncGetter;
import evdator.EntryPoint.Getter;
import evdator.EntryPoint.Setter;
import evdator.EntryPointHelper;
import evdator.data.Composite;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;
import evdator.data.schematics.SimError;

/** Tree-view half of an entry point: the helper's tree slots, defaults filled. */
public class TVEntryPoint<T> {
    public final Getter<T, Collection<? extends SimError>> getErrors;
    public final Getter<T, Collection<? extends SimError>> getRuntimeErrors;
    public final Getter<T, String> getName;
    public final Setter<T, String> setName;
    public final Getter<T, Boolean> canRename;
    public final AsyncGetter<T, Icon> getIcon;
    public final Getter<T, Font> getBaseFont;
    public final Getter<T, Boolean> isVisible;
    public final Getter<T, Boolean> isLeaf;
    public final Getter<T, Collection<?>> getChildren;
    public final Getter<T, Collection<? extends IMerlinObj>> getOtherDeleteObjs;

    public TVEntryPoint(EntryPointHelper<T> h, Getter<T, Boolean> isVisible) {
        getErrors = or(h.getErrors, (md, o) -> List.of());
        getRuntimeErrors = or(h.getRuntimeErrors, (md, o) -> List.of());
        // Objects that are not NamedMerlinObj show their string form; a null object gives "null".
        getName = or(h.getName, (md, o) -> o instanceof NamedMerlinObj n ? n.getName() : String.valueOf(o));
        // The default setter assumes the object is a NamedMerlinObj.
        setName = or(h.setName, (md, o, name) -> ((NamedMerlinObj) o).setName(name));
        // A named object with no parent cannot be renamed under the default.
        canRename = or(h.canRename, (md, o) -> o instanceof NamedMerlinObj n && n.getParent() != null);
        getIcon = or(h.getIcon, (md, o, cb) -> null);
        getBaseFont = or(h.getBaseFont, (md, o) -> UIManager.getFont("Tree.font"));
        this.isVisible = isVisible;
        // The leaf and children defaults agree: a Composite is a branch that lists its own
        // children, and anything else is a leaf with none.
        isLeaf = or(h.isLeaf, (md, o) -> !(o instanceof Composite));
        getChildren = or(h.getChildren, (md, o) -> o instanceof Composite<?> c ? c.getChildren() : List.of());
        getOtherDeleteObjs = or(h.getOtherDeleteObjs, (md, o) -> List.of());
    }

    /**
     * Because it is generic, the default lambda takes the slot's own functional interface as its
     * type.
     */
    public static <X> X or(X slot, X def) {
        return slot != null ? slot : def;
    }
}
