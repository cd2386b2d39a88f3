package evdator.feature.flowpaths;

import java.util.List;

import javax.swing.JDialog;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.gui.PropertyPanel;

/** "Edit Flow Element...": the property panel of the selected flow element in a dialog. */
public class EditFlowElementOp extends AMerlinOp {
    public final UIHook uiHook = new UIHook(this, Intl.intl("&Edit Flow Element..."));

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        md.selection.getSelected(FlowElement.class).stream().findFirst().ifPresent(elem -> edit(app, md, elem));
    }

    /** Shows the property panel of elem in a modeless dialog and returns it. */
    public static JDialog edit(EvdatorApp app, EvdatorData md, FlowElement elem) {
        PropertyPanel panel = new PropertyPanel(md);
        panel.setObjects(List.of(elem));
        JDialog dlg = new JDialog(app.getMainFrame(), Intl.intl("Edit Flow Element"));
        dlg.add(panel);
        dlg.pack();
        dlg.setLocationRelativeTo(app.getMainFrame());
        dlg.setVisible(true);
        return dlg;
    }
}
