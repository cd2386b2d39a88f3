/*
 * Offers two commands that list flow paths in a modeless dialog, one for exterior (ambient) paths
 * and one for internal paths. Each command is an operation wrapped in a UIHook. The constructor
 * builds both hooks, wraps each in a hotkey, and builds a menu contributor that adds the same
 * hooks under the simulation node. Hotkey and menu item therefore trigger one shared operation.
 */
package evdator.feature.flowpaths;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPopupMenu;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.ShortcutInfo;
import evdator.actions.UIHook;
import evdator.data.IMerlinObj;
import evdator.data.EvdatorData;
import evdator.feature.comps.BasicHotkey;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IHotkey;
import evdator.gui.ShowObjectsDlg;

public class ShowFlowPaths {
    public final IHotkey<UIHook> hkShowAmbient;
    public final IHotkey<UIHook> hkShowInternal;
    public final IAppMenuItem appMenuItems;

    public ShowFlowPaths() {
        UIHook uiHookShowAmbient = new UIHook(new ShowAmbientOp(), Intl.intl("Show &Ambient Flow Paths..."));
        this.hkShowAmbient = new BasicHotkey<>("showAmbientFlowPaths", ShortcutInfo.Category.SIMULATION, uiHookShowAmbient, false);

        UIHook uiHookShowInternal = new UIHook(new ShowInternalOp(), Intl.intl("Show &Internal Flow Paths..."));
        this.hkShowInternal = new BasicHotkey<>("showInternalFlowPaths", ShortcutInfo.Category.SIMULATION, uiHookShowInternal, false);

        // Adds a separator and then both entries at the positions that follow it. Each label is
        // read back from the hook's Name value, so the menu text always matches the text given to
        // the hook.
        this.appMenuItems = (root) -> {
            root.getNode("simulation").add(10, new JPopupMenu.Separator());
            root.getNode("simulation").add((String) uiHookShowAmbient.getValue("Name"), 11, uiHookShowAmbient);
            root.getNode("simulation").add((String) uiHookShowInternal.getValue("Name"), 12, uiHookShowInternal);
        };
    }

    private static class ShowAmbientOp extends AMerlinOp {
        @Override
        public void run(EvdatorApp app, EvdatorData vd) {
            FlowPathRoot flowPathRoot = vd.getComponentData(FlowPathsFeature.GUID);
            // Only paths reporting isExterior are kept. The internal command applies the opposite
            // test, so each flow path appears in exactly one of the two dialogs.
            List<IMerlinObj> items = flowPathRoot.flatten(FlowPath.class).stream().filter(fp -> fp.isExterior()).collect(Collectors.toList());
            ShowObjectsDlg dlg = new ShowObjectsDlg(app.getActiveFrame(), vd, Intl.intl("Show Ambient Flow Paths"), Intl.intl("Show Ambient Flow Paths"), true, true, items);
            // The dialog is opened modeless, so the user can keep working in the main window while
            // it is open.
            dlg.doModeless();
        }
    }

    private static class ShowInternalOp extends AMerlinOp {
        @Override
        public void run(EvdatorApp app, EvdatorData vd) {
            FlowPathRoot flowPathRoot = vd.getComponentData(FlowPathsFeature.GUID);
            // Keeps the paths whose isExterior is false, the complement of the ambient list.
            List<IMerlinObj> items = flowPathRoot.flatten(FlowPath.class).stream().filter(fp -> !fp.isExterior()).collect(Collectors.toList());
            ShowObjectsDlg dlg = new ShowObjectsDlg(app.getActiveFrame(), vd, Intl.intl("Show Internal Flow Paths"), Intl.intl("Show Internal Flow Paths"), true, true, items);
            dlg.doModeless();
        }
    }
}
