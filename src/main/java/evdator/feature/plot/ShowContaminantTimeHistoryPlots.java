/*
 * Maintains "Plot Contaminants" submenus for the results menu and for the context menu, with one
 * entry per contaminant key found in the zone result leaves. As an event observer, it rebuilds the
 * entries when objects are added or removed or the model is reset or loaded, and only recomputes
 * enabled state when the selection changes. Two parallel hook lists are built in the same sorted
 * order. Main menu hooks open a plot with no preselection, while context hooks pass the current
 * selection. addPlotActions rebuilds the entries before handing the main menu hooks to the plot
 * window.
 */
package evdator.feature.plot;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JMenu;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.results.DataNode;

public class ShowContaminantTimeHistoryPlots implements IAppMenuItem, IPlotSrc, IContextMenuItem, IEventObserver {
    public static final Icon ICON = UIHook.loadIcon("evdator/icons/results2D16.gif");

    private final JMenu d_menu;
    private final JMenu d_menuContext;
    /**
     * Both lists are cleared and refilled together, so entry i in each list refers to the same
     * species.
     */
    private final List<UIHook> d_plots = new ArrayList<>();
    private final List<UIHook> d_plotsContext = new ArrayList<>();

    public ShowContaminantTimeHistoryPlots() {
        d_menu = new JMenu(Intl.intl("Plot Contaminants"));
        d_menuContext = new JMenu(Intl.intl("Plot Contaminants"));
    }

    @Override
    public void update(Events events) {
        IEventRecord<IDomainObject> changelog = events.getEvents(IDomainObject.class);
        // Structural changes rebuild the entries and then fix enabled state, because enabled state
        // depends on the rebuilt item counts. A pure selection change leaves the entries alone.
        if (changelog.hasAddedObjs()
            || changelog.hasRemovedObjs()
            || changelog.containsChange(EvdatorData.MODEL_RESET)
            || changelog.containsChange(EvdatorData.MODEL_LOADED)) {
            EvdatorData vd = EvdatorApp.getAppData();
            assert vd != null;
            updateAvailable(vd);
            updateEnabled(vd);
        }
        else if (changelog.containsChange(EvdatorData.SELECTION_CHANGED)) {
            EvdatorData vd = EvdatorApp.getAppData();
            assert vd != null;
            updateEnabled(vd);
        }
    }

    @Override
    public void addMenuItems(GroupedSequence root) {
        root.getNode("results").add(50, d_menu);
    }

    @Override
    public void addContextMenuItem(GroupedSequence root) {
        // getOrAdd creates the "plot" group under results only if it is missing, so other
        // contributors reuse the same group.
        GroupedSequence node = root.getNode("results").getOrAdd(new GroupedSequence("plot", 150, null));
        node.add(40, d_menuContext);
    }

    @Override
    public void addPlotActions(GroupedSequence root) {
        // Rebuilds first so the hooks handed out reflect the current results rather than the last
        // event.
        updateAvailable(EvdatorApp.getAppData());
        root.addAll(40, d_plots.toArray());
    }

    private void updateAvailable(EvdatorData md) {
        DataNode.ResultsRoot root = md.getComponentData("results.data");
        // The sorted set removes duplicates across leaves. For example, leaves holding {CO2, CO}
        // and {CO} yield CO then CO2, each once.
        SortedSet<String> concentrations = new TreeSet<>();
        for (DataNode.ZoneVisLeaf leaf : root.flatten(DataNode.ZoneVisLeaf.class)) {
            concentrations.addAll(leaf.getConcentrationKeys());
        }
        d_plots.clear();
        d_plotsContext.clear();
        for (String concentration : concentrations) {
            d_plots.add(createHook(concentration, false));
            d_plotsContext.add(createHook(concentration, true));
        }

        // The menus are emptied before refilling, so species no longer present in the results
        // disappear.
        d_menu.removeAll();
        for (UIHook plotMenu : d_plots) {
            d_menu.add(plotMenu);
        }
        d_menuContext.removeAll();
        for (UIHook plotContext : d_plotsContext) {
            d_menuContext.add(plotContext);
        }
    }

    private static UIHook createHook(String concentration, boolean context) {
        // The context flag decides whether the operation gathers the current selection when run.
        return new UIHook(
            new ShowTimeHistoryPlotOp(new PlotModeDesc(PlotModeDesc.PlotModeType.ZONE_CONCENTRATION, concentration), context),
            String.format(Intl.intl("Plot %1$s Concentrations...,-,Plot %1$s Concentrations..."), concentration),
            ICON);
    }

    private void updateEnabled(EvdatorData md) {
        DataNode.ResultsRoot resultsRoot = md.getComponentData("results.data");
        // Results count as present if there is any flow leaf or any zone leaf.
        boolean hasResults = !resultsRoot.flatten(DataNode.VisLeaf.class).isEmpty() || !resultsRoot.flatten(DataNode.ZoneVisLeaf.class).isEmpty();
        boolean zonesSelected = md.selection.contains(SchematicRoom.class, DataNode.ZoneVisLeaf.class);

        // The main menu needs only entries. The context menu also needs results and a selection
        // containing a room or a zone result leaf.
        d_menu.setEnabled(d_menu.getItemCount() > 0);
        d_menuContext.setEnabled(d_menuContext.getItemCount() > 0 && hasResults && zonesSelected);
    }
}
