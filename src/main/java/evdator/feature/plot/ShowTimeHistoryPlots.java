/*
 * Defines five fixed plot commands for time-history results: primary flows, differential
 * pressures, and zone temperatures, pressures and densities. Each one is offered through the
 * Results app menu, a plot-action list, a shared context submenu and a keyboard shortcut. Each
 * instance owns two hooks built around the same plot mode: a menu hook, which the shortcut also
 * fires, and a context hook whose op is built with the flag true. As an event observer, each
 * instance recomputes only the context hook's enabled state. It does so when domain objects are
 * added or removed, when the selection changes, or when a model is reset or loaded.
 */
package evdator.feature.plot;

import javax.swing.Icon;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.Shortcut;
import evdator.actions.ShortcutInfo;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.comps.IHotkey;
import evdator.feature.flowpaths.FlowPath;
import evdator.feature.results.DataNode;

/**
 * Displays time-history results in a plot.
 */
public class ShowTimeHistoryPlots 
implements IAppMenuItem,IPlotSrc,IContextMenuItem,IEventObserver
		 ,IHotkey<UIHook>
{
	/**
	 * One icon object is shared by all ten hooks, two per instance.
	 */
	public final static Icon ICON                         = UIHook.loadIcon("evdator/icons/results2D16.gif");
	/**
	 * Offsets 0 to 4 order the five items within every menu they join. The first class is the
	 * selectable schematic type and the second is the results leaf type that updateEnabled counts.
	 */
	public final static ShowTimeHistoryPlots ITEM_PLOT_PRIMARY_FLOWS 
		= new ShowTimeHistoryPlots(0
				,Intl.intl("Plot Primary &Flows...,-,Plot Flow Path Primary Flow Rates...")
				,"plotFlowRates"
				,new PlotModeDesc(PlotModeDesc.PlotModeType.PRIMARY_FLOW)
				,FlowPath.class
				,DataNode.VisLeaf.class);
	public final static ShowTimeHistoryPlots ITEM_PLOT_PRESSURE_DIFF
		= new ShowTimeHistoryPlots(1
				,Intl.intl("Plot Differential &Pressures...,-,Plot Flow Path Differential Pressures...")
				,"plotPressureDiffs"
				,new PlotModeDesc(PlotModeDesc.PlotModeType.PRESSURE_DIFF)
				,FlowPath.class
				,DataNode.VisLeaf.class);
	public final static ShowTimeHistoryPlots ITEM_PLOT_TEMPERATURE
		= new ShowTimeHistoryPlots(2
				,Intl.intl("Plot Zone &Temperatures...,-,Plot Zone Temperatures...")
				,"plotZoneTemperatures"
				,new PlotModeDesc(PlotModeDesc.PlotModeType.ZONE_TEMP)
				,SchematicRoom.class
				,DataNode.ZoneVisLeaf.class);
	public final static ShowTimeHistoryPlots ITEM_PLOT_PRESSURE
		= new ShowTimeHistoryPlots(3
				,Intl.intl("Plot Zone &Pressures...,-,Plot Zone Pressures...")
				,"plotZonePressures"
				,new PlotModeDesc(PlotModeDesc.PlotModeType.ZONE_PRESSURE)
				,SchematicRoom.class
				,DataNode.ZoneVisLeaf.class);
	public final static ShowTimeHistoryPlots ITEM_PLOT_DENSITY
		= new ShowTimeHistoryPlots(4
				,Intl.intl("Plot Zone &Densities...,-,Plot Zone Densities...")
				,"plotZoneDensities"
				,new PlotModeDesc(PlotModeDesc.PlotModeType.ZONE_DENSITY)
				,SchematicRoom.class
				,DataNode.ZoneVisLeaf.class);
	
	/**
	 * Serves the app menu, the plot actions and the shortcut. Its enabled state is never changed
	 * by this class.
	 */
	private final UIHook d_runHookMenu;
	/**
	 * Serves only the context menu, and is the one hook whose enabled state updateEnabled sets.
	 */
	private final UIHook d_runHookContext;
	private final Shortcut<UIHook> d_runShortcut;
	/**
	 * Added to the position of each menu slot, so the five items keep a fixed relative order.
	 */
	private final int d_seqOffset;
	/**
	 * Index 1 is read directly in updateEnabled, so every instance needs at least two classes, as
	 * all five pass.
	 */
	private final Class<?>[] d_selectedClasses;
	
	private ShowTimeHistoryPlots(int offset, String hookDesc, String shortcutKey, final PlotModeDesc plotDesc
			,final Class<?>... selectedClasses)
	{
		d_seqOffset = offset;
		// Both hooks run the same plot mode and differ only in the boolean passed to the op.
		d_runHookMenu    = new UIHook(new ShowTimeHistoryPlotOp(plotDesc,false),hookDesc,ICON);
		d_runHookContext = new UIHook(new ShowTimeHistoryPlotOp(plotDesc,true),hookDesc,ICON);
		d_runShortcut    = new Shortcut<UIHook>(new ShortcutInfo(shortcutKey,ShortcutInfo.Category.RESULTS),d_runHookMenu);
		d_selectedClasses = selectedClasses;
	}

	@Override public void addMenuItems(GroupedSequence root) {
		// For example, ITEM_PLOT_PRESSURE has offset 3, so it lands at position 30+3=33 in the
		// results node.
		root.getNode("results").add(30+d_seqOffset,d_runHookMenu); //Results menu.
	}
	
	@Override public void addPlotActions(GroupedSequence root) {
		root.add(d_seqOffset,d_runHookMenu);
	}

	@Override public void addContextMenuItem(GroupedSequence root) {
	    // getOrAdd lets all five items share one "plot" group at position 150 rather than each
	    // adding its own.
	    final GroupedSequence node = root.getNode("results").getOrAdd(new GroupedSequence("plot",150,null));
	    node.add(d_seqOffset,d_runHookContext);
	}
	
	@Override
	public Shortcut<UIHook> getKeyboardShortcut() {
		return d_runShortcut;
	}
	
	@Override public boolean isHeadless() {
		return false;
	}	

	@Override public void update(Events events) {
		// Only changes to domain objects are examined; events of other types never trigger a
		// recompute.
		IEventRecord<IDomainObject> changelog = events.getEvents(IDomainObject.class);
		if(changelog.hasAddedObjs() || changelog.hasRemovedObjs()
		   || changelog.containsChange(EvdatorData.SELECTION_CHANGED)
		   || changelog.containsChange(EvdatorData.MODEL_RESET)
		   || changelog.containsChange(EvdatorData.MODEL_LOADED))
		{
			// Results may have been added or removed, and selection may have changed.
			final EvdatorData md = EvdatorApp.getAppData(); assert md != null;
			// Reads the app data fresh on each qualifying event instead of caching it.
			updateEnabled(md);
		}
	}

	private void updateEnabled(final EvdatorData md) {
		// Needs a selection of the matching classes and some visible results.
        final DataNode.ResultsRoot resultsRoot = md.getComponentData("results.data");
		// Only visible leaves of the type this item was built with enable it.
		boolean hasResults = !resultsRoot.flatten(d_selectedClasses[1]).isEmpty();
		// For example, the zone-temperature item enables its context entry only when
		// selection.contains accepts {SchematicRoom, ZoneVisLeaf} and the results root has at
		// least one ZoneVisLeaf.
		d_runHookContext.setEnabled(md.selection.contains(d_selectedClasses) && hasResults);
	}
}
