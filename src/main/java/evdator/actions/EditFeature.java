/*
 * Defines the six Edit menu actions as UIHook constants that share one operation class switching
 * on a kind number, and installs them in the edit node with separators. Each run works on the
 * current selection inside the undo step UIHook opens. Copied objects are kept as clones in a
 * static list; paste clones them again and offers them to every PasteHandler component. Delete
 * asks each object's entry point for permission, adds its extra objects and asks for confirmation
 * before a deletion that cannot be undone.
 */
package evdator.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import evdator.*;
import evdator.actions.copypaste.PasteHandler;
import evdator.data.*;
import evdator.feature.Feature;
import evdator.feature.comps.IAppMenuItem;

/** The Edit menu: Undo, Copy, Paste, Delete, Show, Hide. */
public class EditFeature {
    /**
     * Holds clones taken at copy time, so later edits to the originals do not change what is
     * pasted.
     */
    private static List<NamedMerlinObj> s_copied = List.of();

    public static final UIHook UNDO = new UIHook(new EditOp(0), Intl.intl("&Undo"));
    public static final UIHook COPY = new UIHook(new EditOp(1), Intl.intl("&Copy"));
    public static final UIHook PASTE = new UIHook(new EditOp(2), Intl.intl("&Paste"));
    public static final UIHook DELETE = new UIHook(new EditOp(3), Intl.intl("&Delete"));
    public static final UIHook SHOW = new UIHook(new EditOp(4), Intl.intl("&Show"));
    public static final UIHook HIDE = new UIHook(new EditOp(5), Intl.intl("&Hide"));

    public static Feature create() {
        return new Feature((IAppMenuItem) root -> root.getNode("edit").addAll(0, UNDO,
            new JPopupMenu.Separator(), COPY, PASTE, DELETE, new JPopupMenu.Separator(), SHOW, HIDE));
    }

    private static class EditOp extends AMerlinOp {
        /**
         * 0 undo, 1 copy, 2 paste, 3 delete, 4 show, 5 hide; the default branch serves both 4 and
         * 5.
         */
        private final int d_kind;

        EditOp(int kind) {
            d_kind = kind;
        }

        @Override
        public void run(EvdatorApp app, EvdatorData md) {
            Set<IMerlinObj> sel = md.selection.getSelected(IMerlinObj.class);
            switch (d_kind) {
                case 0 -> {
                    if (md.canUndo()) {
                        md.undo();
                    }
                }
                // Only NamedMerlinObj selections are copied; other selected objects are left out.
                case 1 -> s_copied = sel.stream().filter(o -> o instanceof NamedMerlinObj)
                    .map(o -> ((NamedMerlinObj) o).clone()).toList();
                case 2 -> {
                    // Cloning again for each paste gives it its own objects, so pasting twice adds
                    // two independent copies.
                    List<IMerlinObj> clones = s_copied.stream().map(o -> (IMerlinObj) o.clone()).toList();
                    // Every handler receives all clones and takes only those it serves.
                    app.getComps(PasteHandler.class).forEach(h -> h.paste(md, clones));
                }
                case 3 -> delete(app, md, sel);
                default -> {
                    for (IMerlinObj o : sel) {
                        // d_kind == 4 makes Show pass true and Hide pass false.
                        EntryPointFactory.<Object>getEntryPoint(o.getClass()).setVisible(md, o, d_kind == 4);
                    }
                }
            }
        }

        private static void delete(EvdatorApp app, EvdatorData md, Set<IMerlinObj> sel) {
            // Ordered and free of duplicates, so an object that is both selected and another
            // object's extra delete object is deleted once.
            Set<IMerlinObj> del = new LinkedHashSet<>();
            boolean undoable = true;
            for (IMerlinObj o : sel) {
                if (o instanceof NamedMerlinObj n && n.getParent() == null) {
                    continue; // a root is never deleted
                }
                EntryPoint<Object> ep = EntryPointFactory.getEntryPoint(o.getClass());
                try {
                    // The first refusal shows its message and aborts the whole command, so nothing
                    // is deleted, not even objects already checked.
                    ep.testDelete(md, o);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(app.getMainFrame(), e.getMessage());
                    return;
                }
                del.add(o);
                del.addAll(ep.tvEntryPoint.getOtherDeleteObjs.get(md, o));
                // A single object that cannot be undone makes the whole batch need confirmation.
                undoable &= ep.isDeleteUndoable(md, o);
            }
            if (undoable || JOptionPane.showConfirmDialog(app.getMainFrame(),
                Intl.intl("This deletion cannot be undone. Continue?")) == JOptionPane.YES_OPTION) {
                // The selection is emptied before deleting so it holds no removed objects.
                md.selection.set(List.of());
                md.delete(del);
            }
        }
    }
}
