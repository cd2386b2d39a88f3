/*
 * Adds a diagnostics item at position 41 of the model menu. Running it builds a plain-text report
 * of the selected flow paths and shows it in a scrollable 15-row, 70-column text area inside a
 * plain message dialog.
 */
package evdator.feature.flowpaths;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;

/** Model menu "Flow Path Diagnostics": a text dialog describing the selected flow paths. */
public class DebugOp extends AMerlinOp implements IAppMenuItem {
    private final UIHook d_hook = new UIHook(this, Intl.intl("Flow Path &Diagnostics"));

    @Override
    public void addMenuItems(GroupedSequence root) {
        root.getNode("model").add(41, d_hook);
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        JOptionPane.showMessageDialog(app.getMainFrame(), new JScrollPane(new JTextArea(report(md), 15, 70)), Intl.intl("Flow Path Diagnostics"), JOptionPane.PLAIN_MESSAGE);
    }

    /** Zones, exterior flag, multiplier, elevation, azimuth and conflicts of each selected flow path. */
    public static String report(EvdatorData md) {
        StringBuilder sb = new StringBuilder();
        // Writes one line per selected flow path, in selection order; with nothing selected the
        // report is empty and the dialog shows an empty area.
        for (FlowPath fp : md.selection.getSelected(FlowPath.class)) {
            // The format string goes through Intl, so translations must keep all eight
            // placeholders in order; %b prints the exterior flag as true or false, and %n ends
            // each line with the platform separator.
            sb.append(String.format(Intl.intl("%s: zones %s -> %s, exterior %b, multiplier %s, elevation %s, azimuth %s, conflicts %s%n"),
                fp.getName(), fp.getZones().v1, fp.getZones().v2,
                fp.isExterior(), fp.get(FlowPath.MULTIPLIER), fp.get(FlowPath.RELATIVE_ELEVATION), fp.get(FlowPath.AZIMUTH),
                fp.getConflicts()));
        }
        return sb.toString();
    }
}
