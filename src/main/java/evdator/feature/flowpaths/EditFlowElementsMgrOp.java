/*
 * Adds a flow-elements manager at position 30 of the model menu. Running it opens a modeless
 * dialog listing all flow elements, with New, Edit and Delete buttons. Each button wraps its work
 * in an operation of its own and then reloads the list from the model through a shared refresh
 * action. New elements get a unique default name and go into the flow-element root.
 */
package evdator.feature.flowpaths;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;

/** Model menu "Flow Elements...": a dialog listing the flow elements with New, Edit and Delete. */
public class EditFlowElementsMgrOp extends AMerlinOp implements IAppMenuItem {
    private final UIHook d_hook = new UIHook(this, Intl.intl("Flow &Elements..."));

    @Override
    public void addMenuItems(GroupedSequence root) {
        root.getNode("model").add(30, d_hook);
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        DefaultListModel<FlowElement> elems = new DefaultListModel<>();
        JList<FlowElement> list = new JList<>(elems);
        // The list is rebuilt from the model rather than edited in place, so it shows additions
        // and deletions made by any button.
        Runnable refresh = () -> {
            elems.clear();
            elems.addAll(getElements(md));
        };
        // Fills the list once before the dialog is shown.
        refresh.run();
        JPanel buttons = new JPanel();
        buttons.add(button(Intl.intl("&New"), list, refresh, null));
        // Edit opens a separate modeless dialog, so the refresh that follows runs at once, before
        // any change is made in that dialog.
        buttons.add(button(Intl.intl("&Edit..."), list, refresh, e -> EditFlowElementOp.edit(app, md, e)));
        buttons.add(button(Intl.intl("&Delete"), list, refresh, e -> md.delete(List.of(e))));
        JDialog dlg = new JDialog(app.getMainFrame(), Intl.intl("Flow Elements"));
        dlg.add(new JScrollPane(list));
        // A JDialog content pane uses BorderLayout by default, so the list added without a
        // constraint takes the center and the buttons sit below it.
        dlg.add(buttons, BorderLayout.SOUTH);
        dlg.pack();
        dlg.setLocationRelativeTo(app.getMainFrame());
        dlg.setVisible(true);
    }

    /** A button running, as an undoable op, work on the listed element chosen (New when work is null), then refresh. */
    private static JButton button(String name, JList<FlowElement> list, Runnable refresh, Consumer<FlowElement> work) {
        return new JButton(new UIHook(new AMerlinOp() {
            @Override
            public void run(EvdatorApp app, EvdatorData md) {
                // Edit and Delete do nothing when no list item is selected; New ignores the
                // selection.
                if (work == null) newElement(md);
                else if (list.getSelectedValue() != null) work.accept(list.getSelectedValue());
                refresh.run();
            }
        }, name));
    }

    /** The flow elements in tree order. */
    public static Collection<FlowElement> getElements(EvdatorData md) {
        FlowElementRoot root = md.getComponentData(FlowElementData.GUID);
        return root.flatten(FlowElement.class);
    }

    /** Adds a new leakage-area-per-area element with a unique name. */
    public static FlowElement newElement(EvdatorData md) {
        FlowElementRoot root = md.getComponentData(FlowElementData.GUID);
        // The name is made unique against the element list as it is now, so it is picked before
        // the new element is added to the root.
        FlowElement elem = FlowElementData.newElement(NewFlowPath1Pt.uniqueName(Intl.intl("Flow Element"), getElements(md)), null);
        root.add(elem);
        return elem;
    }
}
