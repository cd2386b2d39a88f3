/*
 * Tests the results feature end to end. A model is run through SimulationTest, then the results
 * tree, staleness, CSV flow tables, HTML pages, plot dialogs, animation slider and property panel
 * are checked through the main frame. Helpers find menu items by text in the menu bar or the
 * tree's context menu, click their UIHook actions, and watch the open windows for the dialog,
 * plot, page or message each click produces. Clicks that open modal boxes run on another thread
 * via CompletableFuture while the test thread closes the box, since a modal click blocks until the
 * box is dismissed.
 */
package evdator.feature.results;

import static evdator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.*;

import org.jfree.chart.ChartPanel;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import evdator.EntryPoint;
import evdator.EntryPointFactory;
import evdator.actions.EditFeature;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.EvdatorEvents.SimulationComplete;
import evdator.feature.flowpaths.FlowPath;
import evdator.feature.flowpaths.FlowPathRoot;
import evdator.feature.flowpaths.FlowPathsFeature;
import evdator.feature.plot.Plot2dDlg;
import evdator.feature.plot.PlotToolbarButton;
import evdator.gui.MainFrame;
import evdator.io.OpenModelOp;
import evdator.io.contamx.SimulationTest;

public class ResultsTest {
    static MainFrame frame() {
        return (MainFrame) app().getMainFrame();
    }

    /**
     * Recursive search that also walks a JMenu's items through getMenuComponents, which its
     * getComponents does not list.
     */
    static <T> List<T> all(Component c, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(c)) out.add(type.cast(c));
        if (c instanceof Container k) for (Component d : k instanceof JMenu m ? m.getMenuComponents() : k.getComponents()) out.addAll(all(d, type));
        return out;
    }

    /**
     * First item with exactly this text anywhere under c, nested menus included; throws if none.
     */
    static JMenuItem item(Component c, String text) {
        return all(c, JMenuItem.class).stream().filter(i -> text.equals(i.getText())).findFirst().get();
    }

    /**
     * Fails, naming the item, if it is disabled, then clicks its action.
     */
    static void menu(Component c, String text) {
        JMenuItem i = item(c, text);
        assertTrue(i.isEnabled(), text);
        click((UIHook) i.getAction());
    }

    static void menu(String text) {
        menu(frame().getJMenuBar(), text);
    }

    /**
     * Builds the tree's context menu and clicks the named item in it.
     */
    static void context(String text) {
        menu(frame().tree.buildContextMenu(), text);
    }

    /**
     * First results leaf with this name, or an exception if none.
     */
    static DataNode.Leaf leaf(EvdatorData md, String name) {
        return root(md).flatten(DataNode.Leaf.class).stream().filter(l -> l.getName().equals(name)).findFirst().orElseThrow();
    }

    static DataNode.ResultsRoot root(EvdatorData md) {
        return md.getComponentData(ResultsDataComp.GUID);
    }

    /**
     * Builds rooms and flow paths, runs the simulation and returns its completion event.
     */
    static SimulationComplete modelRun(EvdatorData md) throws Exception {
        twoLevels(md);
        SimulationTest.paths(md);
        return SimulationTest.run(md);
    }

    /** The HTML page the click writes. */
    static String page(Runnable r) throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Names of the temp files present before the click, so the new evdator*.html file can be
        // told apart.
        Set<String> old = Set.of(tmp.list());
        CompletableFuture<Void> c = CompletableFuture.runAsync(r);
        // Where the desktop can't open the page (as under Xvfb), the error box is closed.
        while (!c.isDone()) onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog d && d.isModal()).forEach(Window::dispose));
        c.get();
        // The first new file matching evdator*.html; if r wrote none, this throws.
        File f = Arrays.stream(tmp.listFiles((d, n) -> n.startsWith("evdator") && n.endsWith(".html") && !old.contains(n))).findFirst().orElseThrow();
        return Files.readString(f.toPath());
    }

    /**
     * First showing component of the type in any window; with modal set, only those inside a modal
     * JDialog; null when none.
     */
    static <T extends Component> T shown(Class<T> type, boolean modal) {
        return onEdt(() -> Arrays.stream(Window.getWindows()).flatMap(w -> all(w, type).stream())
            .filter(c -> c.isShowing() && (!modal || SwingUtilities.getWindowAncestor(c) instanceof JDialog d && d.isModal())).findFirst().orElse(null));
    }

    /** The title, series count and "series=checked" list of the plot the click opens (each shown at its width), then closes it. */
    static String plot(Runnable r) {
        // The click runs on the caller's thread, and the plot dialog is then taken as the first
        // showing Plot2dDlg.
        r.run();
        Plot2dDlg d = shown(Plot2dDlg.class, false);
        // Each checkbox must be visible at least at its preferred width, so series labels are not
        // clipped.
        onEdt(() -> all(d, JCheckBox.class).forEach(b -> assertTrue(b.getVisibleRect().width >= b.getPreferredSize().width, b.getText())));
        onEdt(d::dispose);
        // Example: "Primary Flow (kg/s)" + "0" + "model: Flow Path 1=false,model: Flow Path
        // 2=false" for a plot with no series checked.
        return d.getTitle() + all(d, ChartPanel.class).get(0).getChart().getXYPlot().getDataset().getSeriesCount() + all(d, JCheckBox.class).stream().map(b -> b.getText() + "=" + b.isSelected()).collect(Collectors.joining(","));
    }

    /** "Property=value" rows of the property panel with o selected. */
    static String props(EvdatorData md, Object o) {
        // Selection and table read happen in one event-thread task, so the panel reflects o when
        // read.
        return onEdt(() -> {
            md.selection.set(List.of(o));
            JTable t = frame().propertyPanel.table;
            return String.join(",", IntStream.range(0, t.getRowCount()).mapToObj(i -> t.getValueAt(i, 1) + "=" + t.getValueAt(i, 2)).toList());
        });
    }

    /** The text of the message box the click shows, then closes it. */
    static Object message(Runnable r) throws Exception {
        // The click runs off the caller's thread because the box it opens is modal.
        CompletableFuture<Void> f = CompletableFuture.runAsync(r);
        JOptionPane p = null;
        // Polls up to 50 times at 100 ms, about five seconds, for a modal option pane; if none
        // appears, p stays null and the next line fails.
        for (int i = 0; i < 50 && (p = shown(JOptionPane.class, true)) == null; i++) Thread.sleep(100);
        // Disposing the box's window lets the blocked click return; its completion is awaited for
        // at most ten seconds.
        onEdt(SwingUtilities.getWindowAncestor(p)::dispose);
        f.get(10, TimeUnit.SECONDS);
        return p.getMessage();
    }

    @Test
    void runFillsResultsTree() throws Exception {
        EvdatorData md = newModel();
        modelRun(md);
        DataNode.SimulationRoot sim = root(md).flatten(DataNode.SimulationRoot.class).iterator().next();
        // A run's node holds the log, then the flow-path and zone result groups.
        assertEquals(List.of("model.log", "Flow Paths", "Zones"), sim.getChildren().stream().map(DataNode::getName).toList());
        assertTrue(sim.getChildren().get(0).get(NodeProps.STR_CONTENT).contains("done"));
        EntryPoint<Object> ep = EntryPointFactory.getEntryPoint(sim.getClass());
        assertTrue(ep.tvEntryPoint.getBaseFont.get(md, sim).isBold());
        // Leaves come out as the paths, then the zones, in this order.
        assertEquals("[Flow Path 1, Flow Path 2, A, B, C]", sim.flatten(DataNode.Leaf.class).stream().map(DataNode::getName).toList().toString());
        FlowPath fp = (FlowPath) leaf(md, "Flow Path 1").getObj();
        assertFalse(sim.get(NodeProps.IS_STALE));
        // Renaming a path marks the run stale; running again leaves one simulation node, and it is
        // not stale.
        onEdt(() -> fp.setName("Door"));
        assertTrue(sim.get(NodeProps.IS_STALE));
        SimulationTest.run(md);
        assertEquals(1, root(md).flatten(DataNode.SimulationRoot.class).size());
        assertEquals(15, root(md).linkPathData.getData().toCsvString().split("\n").length);
        assertFalse(root(md).flatten(DataNode.SimulationRoot.class).iterator().next().get(NodeProps.IS_STALE));
        onEdt(() -> md.selection.set(List.of(fp)));
        // Hiding, re-running and undoing the hide must make both the path and its leaf visible
        // again; the leaf is found by the new name Door.
        click(EditFeature.HIDE);
        SimulationTest.run(md);
        click(EditFeature.UNDO);
        assertTrue(fp.get(EvdatorData.VISIBILITY) && leaf(md, "Door").isVisible());
    }

    @Test
    void showFlowsWritesTables() throws Exception {
        // A model file holding an int and an empty map opens a model without results, so both flow
        // menus show the no-data message box.
        File f = File.createTempFile("empty", ".vnts");
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f))) {
            o.writeInt(215);
            o.writeObject(new HashMap<>());
        }
        onEdt(() -> OpenModelOp.open(app(), f));
        for (String s : List.of("Show Link-Path Flows", "Show Node-Zone Flows"))
            assertEquals("Unable to view results data. Have you run the simulation?", message(() -> menu(s)));
        // After a fresh model is run, both menus write a page whose <pre> block starts with the
        // CSV header and first row.
        modelRun(newModel());
        assertTrue(page(() -> menu("Show Link-Path Flows")).contains("<pre>Simulation,Time,Path,dP (Pa),Flow0 (kg/s),Flow1 (kg/s)\nmodel,0.0,Flow Path 1,0.0,0.0,0.0\n"));
        assertTrue(page(() -> menu("Show Node-Zone Flows")).contains("<pre>Simulation,Time,Zone,Temperature (&deg;C),Pressure (Pa),Density (kg/m3)\nmodel,0.0,A,20.0,0.0,1.204\n"));
    }

    @Test
    void plotsShowChosenSeries() throws Exception {
        EvdatorData md = newModel();
        twoLevels(md);
        // The first run comes before the paths are added; with a path selected, Plot Primary Flows
        // in the context menu is expected to be disabled until the run below.
        SimulationTest.run(md);
        SimulationTest.paths(md);
        onEdt(() -> md.selection.set(List.of(md.<FlowPathRoot>getComponentData(FlowPathsFeature.GUID).flatten(FlowPath.class).iterator().next())));
        assertFalse(item(frame().tree.buildContextMenu(), "Plot Primary Flows...").isEnabled());
        SimulationComplete evt = SimulationTest.run(md);
        String paths = "model: Flow Path 1=false,model: Flow Path 2=false", zones = "model: A=false,model: B=false,model: C=false";
        // Pairs of menu label and expected plot text from plot: title, series count and checkbox
        // states; from the menu bar no series is checked or plotted.
        String[] t = {"Primary Flows", "Primary Flow (kg/s)0" + paths, "Differential Pressures", "Differential Pressure (Pa)0" + paths,
            "Zone Temperatures", "Zone Temperature (K)0" + zones, "Zone Pressures", "Zone Pressure (Pa)0" + zones, "Zone Densities", "Zone Density (kg/m³)0" + zones};
        for (int i = 0; i < t.length; i += 2) {
            String s = t[i];
            assertEquals(t[i + 1], plot(() -> menu("Plot " + s + "...")));
        }
        onEdt(() -> md.selection.set(List.of(leaf(md, "Flow Path 2").getObj())));
        // From the tree context menu, the selected path's checkbox is ticked and one series is
        // plotted.
        assertEquals("Primary Flow (kg/s)1" + paths.replace("2=false", "2=true"), plot(() -> context("Plot Primary Flows...")));
        onEdt(() -> md.selection.set(List.of(leaf(md, "A").getObj())));
        assertEquals("Zone Temperature (K)1" + zones.replace("A=false", "A=true"), plot(() -> context("Plot Zone Temperatures...")));

        // Hand-made output: x.prj has a log and a zone file with SF6 and CO2 columns, and none.prj
        // has no files; both nodes are flagged with errors, and none keeps only an empty log node.
        File dir = Files.createTempDirectory("out").toFile();
        Files.writeString(new File(dir, "x.log").toPath(), "<warn> & done");
        Files.writeString(new File(dir, "x.znr").toPath(), "time,zone,T,P,Density,SF6,CO2\n0,1,293.15,0,1.2,0.1,0.2\n600,1,293.15,0,1.2,0.3,0.4\n");
        DataNode x = load(md, evt, new File(dir, "x.prj"), 1), none = load(md, evt, new File(dir, "none.prj"), 2);
        assertEquals(List.of("x.log", "Zones"), x.getChildren().stream().map(DataNode::getName).toList());
        assertEquals("", none.getChildren().get(0).get(NodeProps.STR_CONTENT));
        assertTrue(x.get(NodeProps.HAS_ERROR) && none.get(NodeProps.HAS_ERROR) && none.getChildren().size() == 1);
        // The SF6 and CO2 columns lead to two items under Plot Contaminants.
        assertEquals(2, ((JMenu) item(frame().getJMenuBar(), "Plot Contaminants")).getItemCount());
        onEdt(() -> app().getComps(PlotToolbarButton.class).get(0).doClick());
        JPopupMenu p = shown(JPopupMenu.class, false);
        // The popup is hidden before its entries are counted.
        onEdt(() -> p.setVisible(false));
        assertEquals(7, p.getComponentCount());
        assertEquals("CO2 Concentration0x: A=false", plot(() -> menu("Plot CO2 Concentrations...")));
        onEdt(() -> md.selection.set(List.of(x.getChildren().get(0))));
        // Open File writes the log into an HTML page with its markup characters escaped.
        assertTrue(page(() -> context("Open File")).contains("<pre>&lt;warn&gt; &amp; done</pre>"));
    }

    /**
     * Adds a loaded simulation node to the results root under the model's write lock on the event
     * thread; try-with-resources releases the lock.
     */
    static DataNode load(EvdatorData md, SimulationComplete evt, File prj, int code) {
        return onEdt(() -> {
            try (EvdatorData.WriteLock l = md.lockWrite()) {
                DataNode s = OutputDataReader.loadSimulationOutput(evt.prjData, prj, code, root(md).linkPathData, root(md).nodeZoneFlows);
                root(md).add(s);
                return s;
            }
        });
    }

    @Test
    void animationBarSetsInterpolatedValues() throws Exception {
        EvdatorData md = newModel();
        modelRun(md);
        JSlider s = frame().animationBar.slider;
        DataNode.Leaf l = leaf(md, "Flow Path 2");
        var kgs = SI.KILOGRAM.divide(SI.SECOND);
        assertTrue(l.isVisible());
        // An empty event-thread task waits for the tasks queued before it, so the values below are
        // read after they run.
        onEdt(() -> {});
        assertEquals(5, l.get(NodeProps.DP).getValue(SI.PASCAL), 1e-9);
        assertEquals("Time: 0 s", all(frame().animationBar, JLabel.class).get(0).getText());
        onEdt(() -> {
            // Moving to 0 and then 500 gives the same dP as at time 0, 5 Pa.
            s.setValue(0);
            s.setValue(500);
        });
        assertEquals(5, l.get(NodeProps.DP).getValue(SI.PASCAL), 1e-9);
        // Flow is expected as 9e-4 times the square root of dP: at 5 Pa about 0.00201 kg/s.
        assertEquals(9e-4 * Math.sqrt(5), l.get(NodeProps.FLOW0).getValue(kgs), 1e-12);
        onEdt(() -> s.setValue(100));
        // At slider 100 the expected values give the next sample a weight of 0.6: d =
        // 5*(1+0.5*sin(pi/3)) ≈ 7.165, so dP ≈ 5 + 0.6*2.165 ≈ 6.299 Pa. Flow interpolates the
        // square roots the same way, ≈ 0.00225 kg/s, which matches the panel row below.
        double d = 5 * (1 + 0.5 * Math.sin(Math.PI / 3));
        assertEquals(5 + 0.6 * (d - 5), l.get(NodeProps.DP).getValue(SI.PASCAL), 1e-9);
        assertEquals(9e-4 * (Math.sqrt(5) + 0.6 * (Math.sqrt(d) - Math.sqrt(5))), l.get(NodeProps.FLOW0).getValue(kgs), 1e-12);
        // The leaf's grandparent is the simulation node, and its first child is the log.
        DataNode sim = (DataNode) l.getParent().getParent(), log = sim.getChildren().get(0);
        assertEquals("Name=model,Simulation Name=model,Has Error=false,Stale=false", props(md, sim));
        assertEquals("Name=model.log,File Path=" + log.get(NodeProps.STR_PATH), props(md, log));
        assertEquals("Name=Flow Path 2,dP=6.299 Pa,Flow0=0.00225 kg/s", props(md, l));
        assertEquals("Name=A,Temperature=20 °C,Pressure=0 Pa,Density=1.204 kg/m³,Concentrations={}", props(md, leaf(md, "A")));
    }

    @Test
    void convertColUnitsConvertsOnlyNamedColumns() {
        DataTable t = new DataTable("Zone", "T", "P");
        t.addRow("A", 273.15, 7);
        // The T transform converts kelvin to Celsius and renames the column; X names no column, so
        // its transform changes nothing, and P keeps its header and value.
        assertEquals("Zone,T (°C),P\nA,0.0,7\n", DataTable.convertColUnits(t, new DataTable.ColTransform("T", "T (°C)", SI.KELVIN, SI.CELSIUS),
            new DataTable.ColTransform("X", "Y", v -> 1)).toCsvString());
        // The source table is left unchanged.
        assertEquals("Zone,T,P\nA,273.15,7\n", t.toCsvString());
    }
}
