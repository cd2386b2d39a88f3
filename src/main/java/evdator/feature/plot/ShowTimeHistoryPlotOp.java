/*
 * Opens a 2-D time-history plot dialog for one plot mode. When created for a context menu, it
 * pairs each deeply selected room, flow path or result leaf with every simulation root, and passes
 * those pairs as the plot's initial selection. Otherwise it passes an empty set. The static
 * showPlot registers the dialog with the application, sizes and centres it relative to the main
 * frame, and opens it.
 */
package evdator.feature.plot;

import java.awt.Window;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import thunderheadeng.util.Pair;

import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.data.IMerlinObj;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.flowpaths.FlowPath;
import evdator.feature.results.DataNode;

public class ShowTimeHistoryPlotOp extends AMerlinOp {
    private final PlotModeDesc d_mode;
    /**
     * True for context menu entries, which plot the current selection instead of opening with
     * nothing chosen.
     */
    private final boolean d_context;

    ShowTimeHistoryPlotOp(PlotModeDesc mode, boolean context) {
        d_mode = mode;
        d_context = context;
    }


    /**
     * Runs the {@link AMerlinOp operation} represented by this object.
     *
     * @param app {@link EvdatorApp}
     * @param vd {@link EvdatorData}
     */
    @Override
    public void run(EvdatorApp app, EvdatorData vd) {
        if (d_context) {
            // The deep selection is limited to rooms, flow paths and the two kinds of result leaf.
            Set<IMerlinObj> selectedObjs = vd.selection.getDeepSelected(SchematicRoom.class, FlowPath.class, DataNode.ZoneVisLeaf.class, DataNode.VisLeaf.class);
            Collection<DataNode.SimulationRoot> roots = ((DataNode.ResultsRoot)vd.getComponentData("results.data")).flatten(DataNode.SimulationRoot.class);
            // Builds the cross product of selection and simulation roots. For example, two objects
            // and three roots give six pairs, and the Set drops any repeated pair.
            Set<Pair<DataNode.SimulationRoot, IMerlinObj>> product = selectedObjs.stream()
                .flatMap(obj -> roots.stream().map(root -> new Pair<>(root, obj)))
                .collect(Collectors.toSet());
            showPlot(app, vd, d_mode, product);
        }
        else {
            // An empty immutable set opens the dialog with nothing preselected.
            showPlot(app, vd, d_mode, Set.of());
        }
    }

    public static void showPlot(EvdatorApp app, EvdatorData vd, PlotModeDesc mode, Set<Pair<DataNode.SimulationRoot, IMerlinObj>> selected) {
        Window mainFrame = app.getMainFrame();
        Plot2dDlg dlg = new Plot2dDlg(vd);
        app.addFrame(dlg); // ask the application-level list of Frames to add this frame to its list
        // Integer arithmetic gives two thirds of each main frame dimension; for example, 1200 by
        // 900 gives 800 by 600.
        dlg.setSize((mainFrame.getWidth() * 2 / 3), (mainFrame.getHeight() * 2 / 3));
        dlg.setLocationRelativeTo(app.getMainFrame()); // center the dialog
        // Opening comes last, after registration, sizing and placement are done.
        dlg.open(mode, selected);
    }
}
