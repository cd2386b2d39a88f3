/*
 * Drives the running application through its Swing main frame on the event thread, covering menus,
 * the model tree, the property panel, edit hooks, hotkeys, prefs and entry-point rules. Tests that
 * need a model reset it with newModel, add two levels, and create flow paths at chosen points.
 * Helpers find a menu by its text, list its items, locate a tree node by identity, and render that
 * node with the tree's own renderer. This lets assertions check the text, colours, tooltips and
 * icons the user sees.
 */
package evdator;

import static evdator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.*;
import javax.swing.*;
import javax.swing.tree.*;
import javax.vecmath.Point3d;
import org.junit.jupiter.api.Test;
import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TeciProps;
import evdator.actions.EditFeature;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.feature.flowpaths.*;
import evdator.feature.props.IDisplayProp;
import evdator.gui.MainFrame;

class AppShellTest {
    static MainFrame frame() {
        return (MainFrame) app().getMainFrame();
    }

    static JMenu menu(String name) {
        // Throws NoSuchElementException when no top-level menu has that text.
        return Arrays.stream(frame().getJMenuBar().getSubElements()).map(e -> (JMenu) e).filter(m -> m.getText().equals(name)).findFirst().get();
    }

    static List<String> texts(JMenu m) {
        // Separators and any other non-item components read as "-", so expected lists show them in
        // place.
        return Arrays.stream(m.getPopupMenu().getComponents()).map(c -> c instanceof JMenuItem mi ? mi.getText() : "-").toList();
    }

    static DefaultMutableTreeNode node(Object o) {
        var en = ((DefaultMutableTreeNode) frame().tree.getModel().getRoot()).depthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) en.nextElement();
            // Matching is by identity, so only the exact object's node is found and not one for an
            // equal object; the result is null when the object is not in the tree.
            if (n.getUserObject() == o) return n;
        }
        return null;
    }

    static JLabel render(Object o) {
        JTree t = frame().tree;
        // The node is rendered unselected and unfocused, so the foreground is the error or hidden
        // colour rather than the selection colour.
        return (JLabel) t.getCellRenderer().getTreeCellRendererComponent(t, node(o), false, false, true, 0, false);
    }

    /** x 4: the wall between A and B; x 0: an outside wall of A. */
    static FlowPath path(EvdatorData md, double x) {
        // y 1.5 and z 1.5 put the point in the middle of a wall of the lower level, and creation
        // runs on the event thread.
        return onEdt(() -> NewFlowPath1Pt.create(md, new Point3d(x, 1.5, 1.5)));
    }

    @Test
    void startsBehindRefusedLicenseWithMenusAndRoots() {
        app();
        // With the test prefs the license check refuses, yet the frame is still shown, because
        // app() started the program behind that check.
        assertFalse(EvdatorLM.startFromPrefs(EvdatorLM.getInstance(), MerlinPrefs.instance()));
        onEdt(() -> {
            assertTrue(frame().isVisible());
            assertEquals(List.of("File", "Edit", "Model", "Simulation", "Results", "Help"),
                Arrays.stream(frame().getJMenuBar().getSubElements()).map(e -> ((JMenu) e).getText()).toList());
            List<String> sim = texts(menu("Simulation"));
            // Only the last three Simulation items are pinned: a separator and the two show
            // dialogs.
            assertEquals(List.of("-", "Show Ambient Flow Paths...", "Show Internal Flow Paths..."), sim.subList(sim.size() - 3, sim.size()));
            assertEquals(List.of("Plot Primary Flows...", "Plot Differential Pressures...", "Plot Zone Temperatures...",
                "Plot Zone Pressures...", "Plot Zone Densities...", "Plot Contaminants", "Show Node-Zone Flows",
                "Show Link-Path Flows"), texts(menu("Results")));
            assertEquals("Evdator User Manual", texts(menu("Help")).get(0));
            Set<String> roots = new HashSet<>();
            // Root labels come from the renderer, which takes its text from each root's
            // entry-point name.
            Collections.list(((TreeNode) frame().tree.getModel().getRoot()).children())
                .forEach(n -> roots.add(render(((DefaultMutableTreeNode) n).getUserObject()).getText()));
            assertEquals(Set.of("Levels", "Flow Paths", "Flow Elements", "Wind Profiles", "Results"), roots);
            assertSame(FlowPathsFeature.ICON, render(app().getData().getComponentData(FlowPathsFeature.GUID)).getIcon());
        });
    }

    @Test
    void treeShowsErrorsRenamesAndHides() {
        EvdatorData md = newModel();
        twoLevels(md);
        FlowPath a = path(md, 4), b = path(md, 0);
        onEdt(() -> {
            md.pauseUpdates();
            // Both ends of b move to (20,20,1) and (20,21,1), outside every room, inside one
            // paused-update block, which leaves b connected to no zone.
            b.set(FlowPath.START_LOCATION, new Point3d(20, 20, 1));
            b.set(FlowPath.END_LOCATION, new Point3d(20, 21, 1));
            md.resumeUpdates();
        });
        onEdt(() -> {
            assertNull(frame().tree.errors(a));
            assertEquals(Color.RED, render(b).getForeground());
            assertTrue(render(b).getToolTipText().contains(b.getName() + " is not connected to any zones."));
            // Taking a's name is refused, and so is a single space; "Leak" is accepted and shows
            // up as the node's text.
            assertNotNull(frame().tree.rename(b, a.getName()));
            assertNotNull(frame().tree.rename(b, " "));
            assertNull(frame().tree.rename(b, "Leak"));
        });
        onEdt(() -> assertEquals("Leak", render(b).getText()));
        onEdt(() -> md.selection.set(List.of(a)));
        // Hiding the selected path a turns it gray, and showing it sets its visibility flag back
        // to true.
        click(EditFeature.HIDE);
        onEdt(() -> assertEquals(Color.GRAY, render(a).getForeground()));
        click(EditFeature.SHOW);
        assertTrue(a.get(EvdatorData.VISIBILITY));
    }

    @Test
    void propertyPanelShowsAndEditsDescription() {
        EvdatorData md = newModel();
        twoLevels(md);
        FlowPath fp = path(md, 4), other = path(md, 0);
        onEdt(() -> md.selection.set(List.of()));
        // Selecting the node in the tree pushes fp into md.selection through the tree's listener,
        // and the property panel then lists fp.
        onEdt(() -> frame().tree.setSelectionPath(new TreePath(node(fp).getPath())));
        JTable t = frame().propertyPanel.table;
        onEdt(() -> {
            // Row 0 is Name and row 1 is Description; only columns 1 and 2 are checked.
            assertEquals(List.of("Name", fp.getName()), List.of(t.getValueAt(0, 1), t.getValueAt(0, 2)));
            assertEquals("Description", t.getValueAt(1, 1));
            frame().propertyPanel.setValue((IDisplayProp<?>) FlowPath.DESC, "Door");
            assertEquals("Door", t.getValueAt(1, 2));
            // Name edits made in the panel give the same refusal texts as rename in the tree.
            assertEquals("\"\" is not a valid name here.", frame().propertyPanel.setValue(NamedMerlinObj.NAME, ""));
            assertEquals("The name \"" + other.getName() + "\" is already used.", frame().propertyPanel.setValue(NamedMerlinObj.NAME, other.getName()));
        });
        assertEquals("Door", fp.get(FlowPath.DESC));
        // Undo restores both the model value and the table cell.
        click(EditFeature.UNDO);
        assertEquals("", fp.get(FlowPath.DESC));
        assertEquals("", onEdt(() -> t.getValueAt(1, 2)));
    }

    @Test
    void copyPasteDeleteUndo() {
        EvdatorData md = newModel();
        twoLevels(md);
        FlowPath fp = path(md, 4);
        FlowPathRoot root = md.getComponentData(FlowPathsFeature.GUID);
        click(EditFeature.COPY);
        click(EditFeature.PASTE);
        List<FlowPath> all = List.copyOf(root.flatten(FlowPath.class));
        assertEquals(2, all.size());
        // The pasted copy gets " (2)" appended to its name and keeps the same zones.
        assertEquals(fp.getName() + " (2)", all.get(1).getName());
        assertEquals(fp.getZones(), all.get(1).getZones());
        onEdt(() -> md.selection.set(List.of(fp)));
        click(EditFeature.DELETE);
        // Deleting fp leaves only the copy; after undo the paths are compared as sets, so their
        // order is not checked.
        assertEquals(List.of(all.get(1)), List.copyOf(root.flatten(FlowPath.class)));
        click(EditFeature.UNDO);
        assertEquals(Set.copyOf(all), Set.copyOf(root.flatten(FlowPath.class)));
        FlowPathRoot.FlowPathNode g = new FlowPathRoot.FlowPathNode("G");
        onEdt(() -> {
            // fp is moved into group G and the group is pasted; the last flattened path is the new
            // one, named with " (3)" because " (2)" is already taken.
            root.remove(fp);
            g.add(fp);
            root.add(g);
            md.selection.set(List.of(g));
        });
        click(EditFeature.COPY);
        click(EditFeature.PASTE);
        assertEquals(fp.getName() + " (3)", root.flatten(FlowPath.class).stream().reduce((x, y) -> y).get().getName());
    }

    @Test
    void boundHotkeyIsInMainFrameInputMap() {
        MainFrame f = frame();
        // Bindings in the WHEN_IN_FOCUSED_WINDOW map fire from whichever component of the frame
        // has focus.
        InputMap im = f.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        Object id = im.get(KeyStroke.getKeyStroke("ctrl shift A"));
        assertEquals("showAmbientFlowPaths", id);
        JMenu sim = menu("Simulation");
        // The bound action is the very object the menu item uses.
        assertSame(sim.getItem(texts(sim).indexOf("Show Ambient Flow Paths...")).getAction(), f.getRootPane().getActionMap().get(id));
        // The internal flow paths item has no prefs binding, so nothing is registered under its
        // id.
        assertNull(f.getRootPane().getActionMap().get("showInternalFlowPaths"));
    }

    @Test
    void userManualLinkTargetsVersionedUrl() throws Exception {
        Object hook = onEdt(() -> menu("Help").getItem(0).getAction());
        // The Help item's hook holds an op whose d_target field is the manual address, and both
        // fields are read by reflection.
        assertEquals("https://support.vendor.example/docs/evdator/2024-2/user-manual/", field(field(hook, "d_op"), "d_target"));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class and not at its superclasses.
        var f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    void alternatePrefsReadBackAndSaveStampsNewestVersion() {
        app();
        TeciProps alt = new TeciProps();
        // While the alternate set is installed, prefs writes land in it; finally removes it so
        // later tests see the app's own prefs.
        MerlinPrefs.installAlternate(alt);
        try {
            MerlinPrefs.set(MerlinPrefs.UNDO_STACK_SIZE, 7);
            // A value of 120 s set with minutes as the unit reads back as 2 minutes.
            MerlinPrefs.set(MerlinPrefs.BACKUP_AUTOSAVE_INTERVAL, new UnitDouble(120, SI.SECOND), NonSI.MINUTE);
            assertEquals(7, alt.getInt(MerlinPrefs.UNDO_STACK_SIZE));
            assertEquals(2, MerlinPrefs.getUnitDouble(MerlinPrefs.BACKUP_AUTOSAVE_INTERVAL, NonSI.MINUTE).getValue(NonSI.MINUTE), 1e-9);
            alt.set(MerlinPrefs.VERSION, 99);
            // A stored version past the known ones reads as VER_0000, and save then stamps the
            // newest enum value.
            assertEquals(MerlinPrefs.Version.VER_0000, MerlinPrefs.getVersion());
            MerlinPrefs.save();
            MerlinPrefs.Version[] v = MerlinPrefs.Version.values();
            assertEquals(v[v.length - 1], MerlinPrefs.getVersion());
        } finally {
            MerlinPrefs.installAlternate(null);
        }
        assertSame(app().getPrefs(), MerlinPrefs.instance());
    }

    @Test
    void entryPointDefaultsAndNameRules() {
        EvdatorData md = newModel();
        twoLevels(md);
        FlowPath a = path(md, 4);
        FlowElement el = FlowElementData.getDefault(md);
        FlowPath inGroup = onEdt(() -> {
            FlowPathRoot.FlowPathNode g = new FlowPathRoot.FlowPathNode("G");
            // The empty anonymous subclass has its own runtime class, yet the lookup below still
            // returns FlowPath's entry point.
            FlowPath p = new FlowPath(a.getName(), el) {};
            g.add(p);
            ((FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID)).add(g);
            return p;
        });
        EntryPoint<FlowPath> ep = EntryPointFactory.getEntryPoint(inGroup.getClass());
        assertSame(EntryPointFactory.getEntryPoint(FlowPath.class), ep);
        assertNull(EntryPointFactory.getEntryPoint(String.class));
        // Names clash across groups, so each path reports the other as its conflict.
        assertSame(a, ep.getConflict(md, inGroup));
        assertSame(inGroup, ep.getConflict(md, a));
        FlowElement twin = (FlowElement) el.clone();
        EntryPoint<FlowElement> eep = EntryPointFactory.getEntryPoint(FlowElement.class);
        // A clone of an element clashes with the original until it is renamed.
        assertSame(el, eep.getConflict(md, twin));
        twin.setName("Other");
        assertNull(eep.getConflict(md, twin));
        assertEquals("FlowPath", ep.getTypeString(md, a));
        // Spaces are dropped to form the type string.
        assertEquals("FlowPathGroup", EntryPointFactory.makeValidType("Flow Path Group"));
        assertTrue(ep.canDelete(md, a) && ep.isDeleteUndoable(md, a) && ep.isVisible(md, a));
    }
}
