/*
 * Lists the display props of a single selected NamedMerlinObj in a read-only table. d_props holds
 * the IDisplayProp of each table row in the same order, so a row index from a mouse point picks
 * both the tooltip and the prop to edit. A double-click opens the prop's value editor in a dialog,
 * and the accepted value goes through setValue, which records it and refreshes the table.
 */
package evdator.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.*;
import javax.swing.table.DefaultTableModel;

import thunderheadeng.gui.value.IValEditor;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.feature.props.IDisplayProp;

/** The display props of one object (group, name, value; description as tooltip); double-click edits. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PropertyPanel extends JPanel {
    private final EvdatorData d_md;
    // Parallel to the table rows; refresh fills both together so that index r means the same prop
    // in each.
    private final List<IDisplayProp> d_props = new ArrayList<>();
    private final DefaultTableModel d_model = new DefaultTableModel(new Object[] {
        Intl.intl("Group"), Intl.intl("Property"), Intl.intl("Value")}, 0);
    // The object shown, or null when the panel is empty.
    private NamedMerlinObj d_obj;
    public final JTable table = new JTable(d_model) {
        @Override
        public String getToolTipText(MouseEvent e) {
            int r = rowAtPoint(e.getPoint());
            // Rows outside the table (r = -1) get no tooltip.
            return r < 0 ? null : d_props.get(r).getDisplayDesc();
        }
    };

    public PropertyPanel(EvdatorData md) {
        super(new BorderLayout());
        d_md = md;
        add(new JScrollPane(table));
        // With no default editor, cells cannot be edited in place; edits go only through the
        // double-click dialog.
        table.setDefaultEditor(Object.class, null);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int r = table.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && r >= 0) {
                    edit(d_props.get(r));
                }
            }
        });
    }

    /** Shows the props of the one NamedMerlinObj given; anything else clears the panel. */
    public void setObjects(Collection<?> objs) {
        // Anything but exactly one selected object, such as two, clears the panel, as does a
        // single object that is no NamedMerlinObj.
        Object o = objs.size() == 1 ? objs.iterator().next() : null;
        d_obj = o instanceof NamedMerlinObj n ? n : null;
        refresh();
    }

    public void refresh() {
        d_props.clear();
        d_model.setRowCount(0);
        // Props that are not IDisplayProp are skipped, so they get neither a row nor a slot in
        // d_props.
        for (TypedProp p : d_obj == null ? List.<TypedProp<?>>of() : d_obj.getProps()) {
            if (p instanceof IDisplayProp dp) {
                d_props.add(dp);
                d_model.addRow(new Object[] {dp.getGroupDisplayName(), dp.getDisplayName(), dp.formatValue(d_obj.get(p))});
            }
        }
    }

    private void edit(IDisplayProp p) {
        // Props without an editor ignore the double-click.
        p.newValueEditor(d_md, false).ifPresent(ed -> {
            IValEditor e = (IValEditor) ed;
            e.setValue(d_obj.get((TypedProp) p));
            if (JOptionPane.showConfirmDialog(this, e.getComponent(), p.getDisplayName(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && e.getValue() != null) {
                String err = setValue(p, e.getValue());
                if (err != null) {
                    JOptionPane.showMessageDialog(this, err);
                }
            }
        });
    }

    /**
     * Sets a prop of the shown object as one undoable step, as the editor does; the name goes through
     * the tree's rename rules. Returns why the value is refused, or null.
     */
    public String setValue(IDisplayProp<?> p, Object value) {
        // The op below works on this local copy of the shown object.
        NamedMerlinObj obj = d_obj;
        String err = null;
        if (p == NamedMerlinObj.NAME) {
            // Names go through the tree's rename, whose answer is the error returned; other props
            // always return null.
            err = ((MainFrame) EvdatorApp.getEvdatorApp().getMainFrame()).tree.rename(obj, (String) value);
        } else {
            UIHook.run(this, "PropertyPanel.edit", new AMerlinOp() {
                @Override
                public void run(EvdatorApp app, EvdatorData md) {
                    obj.set((TypedProp) p, value);
                }
            }, 0);
        }
        // Reloads the rows so the table shows the value as now stored.
        refresh();
        return err;
    }
}
