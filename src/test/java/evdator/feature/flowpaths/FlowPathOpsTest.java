/*
 * Drives the flow-path operations through the real main frame. Menu items and buttons are found by
 * their text or action name and clicked. A helper thread answers any modal option pane by polling
 * the open windows. Each test instance builds its own model with the rooms from twoLevels and
 * creates paths on the event thread. The tests check selection, zones, element properties, undo
 * and the list dialogs the operations open. clickAnswering and editRow start their polling thread
 * before the blocking click and stop it only after the click returns, so a pane is answered while
 * the Swing call waits on it.
 */
package evdator.feature.flowpaths;

import static evdator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.*;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import thunderheadeng.util.Pair;

import evdator.actions.EditFeature;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.gui.MainFrame;
import evdator.gui.PropertyPanel;

/** J5–J8: the flow-path ops as the program registers them, and J6 the Show Flow Paths dialogs. */
class FlowPathOpsTest {
    /**
     * Field initialisers run per test instance, so each test starts from its own model; r holds
     * the rooms in the order twoLevels returns them.
     */
    final EvdatorData md = newModel();
    final SchematicRoom[] r = twoLevels(md);
    final MainFrame mf = (MainFrame) app().getMainFrame();

    FlowPath path(double x, double y, double z) {
        return onEdt(() -> NewFlowPath1Pt.create(md, new Point3d(x, y, z)));
    }

    /**
     * Snapshot of every FlowPath under the flow-path root in flatten order, copied immutably so
     * later model changes do not alter it.
     */
    List<FlowPath> paths() {
        return List.copyOf(md.<FlowPathRoot>getComponentData(FlowPathsFeature.GUID).flatten(FlowPath.class));
    }

    void select(Object... objs) {
        onEdt(() -> md.selection.set(List.of(objs)));
    }

    /**
     * Returns the action of the item with exactly this text among each top-level menu's direct
     * items; nested submenus are not searched, and a missing item fails with the text as message.
     */
    static UIHook menu(String text) {
        JMenuBar bar = app().getMainFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            for (Component k : bar.getMenu(i).getMenuComponents())
                if (k instanceof JMenuItem mi && text.equals(mi.getText())) return (UIHook) mi.getAction();
        throw new AssertionError(text);
    }

    /**
     * Clicks the first button under c whose action's NAME equals name; buttons without an action
     * are skipped, and no match throws.
     */
    static void press(Container c, String name) {
        onEdt(() -> find(c, AbstractButton.class).stream().filter(b -> b.getAction() != null && name.equals(b.getAction().getValue(Action.NAME)))
            .findFirst().orElseThrow().doClick());
    }

    /**
     * Depth-first collection of components of type t; a matching container is added before its own
     * descendants.
     */
    static <T> List<T> find(Container c, Class<T> t) {
        List<T> res = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (t.isInstance(k)) res.add(t.cast(k));
            if (k instanceof Container kc) res.addAll(find(kc, t));
        }
        return res;
    }

    /**
     * Picks the last showing dialog with this title in Window.getWindows order, and throws if none
     * is showing.
     */
    static JDialog dialog(String title) {
        return onEdt(() -> (JDialog) Stream.of(Window.getWindows()).filter(w -> w.isShowing() && w instanceof Dialog d && title.equals(d.getTitle()))
            .reduce((x, y) -> y).orElseThrow());
    }

    /**
     * Contents of the first JList in d, read on the event thread.
     */
    static List<Object> items(JDialog d) {
        return onEdt(() -> {
            ListModel<?> m = find(d, JList.class).get(0).getModel();
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < m.getSize(); i++) l.add(m.getElementAt(i));
            return l;
        });
    }

    /** Clicks hook while another thread answers each modal option pane (typing the next input) and records its text. */
    static List<String> clickAnswering(UIHook hook, String... inputs) throws InterruptedException {
        // Written by the helper thread and read by the caller after join, hence a concurrent list.
        List<String> seen = new CopyOnWriteArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        Thread t = new Thread(() -> {
            // Polls every 50 ms until the click returns; each pass answers at most one option
            // pane.
            while (!done.get()) {
                onEdt(() -> Stream.of(Window.getWindows()).filter(w -> w.isShowing() && !find(w, JOptionPane.class).isEmpty())
                    .findFirst().ifPresent(w -> {
                        // Each record is the labels' text joined by spaces, followed by the list
                        // of text-area contents, so longer messages shown in a text area are kept.
                        seen.add(String.join(" ", find(w, JLabel.class).stream().map(JLabel::getText).toList())
                            + find(w, JTextArea.class).stream().map(JTextComponent::getText).toList());
                        // The n-th pane seen gets inputs[n-1] in each text field, and panes beyond
                        // the inputs are confirmed untouched. Example: with one input the first
                        // pane gets it and a following message pane is just closed.
                        if (seen.size() <= inputs.length) find(w, JTextField.class).forEach(f -> f.setText(inputs[seen.size() - 1]));
                        // Scroll-bar arrow buttons are excluded, so the first dialog button found
                        // is the one pressed.
                        find(w, JButton.class).stream().filter(b -> !(b.getParent() instanceof JScrollBar)).findFirst().get().doClick();
                    }));
                LockSupport.parkNanos(50_000_000);
            }
        });
        t.start();
        // Blocks until the hook's action finishes, including any modal panes the helper closes
        // meanwhile.
        click(hook);
        // The poller stops only after the click has returned, and join then makes seen complete.
        done.set(true);
        t.join();
        return seen;
    }

    /** Double-clicks the panel's row of prop while another thread gives the editor shown to answer and presses OK. */
    static void editRow(PropertyPanel pp, String prop, Consumer<JComponent> answer) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        Thread t = new Thread(() -> {
            while (!done.get()) {
                onEdt(() -> Stream.of(Window.getWindows()).filter(Window::isShowing).flatMap(w -> find(w, JOptionPane.class).stream())
                    .findFirst().ifPresent(op -> {
                        // The option pane's message is the row's editor component; answer fills it
                        // and then OK is set as the pane's value.
                        answer.accept((JComponent) op.getMessage());
                        op.setValue(JOptionPane.OK_OPTION);
                    }));
                LockSupport.parkNanos(50_000_000);
            }
        });
        t.start();
        onEdt(() -> {
            // Scans column 1 for the property label; a label not in the table runs the index past
            // the last row.
            int row = 0;
            while (!prop.equals(pp.table.getValueAt(row, 1))) row++;
            // A synthetic MOUSE_CLICKED with click count 2 at x 1, one pixel below the row's top,
            // opens the row's editor as a double-click would.
            pp.table.dispatchEvent(new MouseEvent(pp.table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, pp.table.getCellRect(row, 1, true).y + 1, 2, false));
        });
        done.set(true);
        t.join();
    }

    @Test
    void newFlowPathOpsUseDefaultElementAndJoinPickedSurfaces() throws Exception {
        // A new model has exactly one flow element, the default, with the area-area default type.
        FlowElement def = FlowElementData.getDefault(md);
        assertEquals(List.of(def), List.copyOf(EditFlowElementsMgrOp.getElements(md)));
        assertEquals(FlowElementRoot.Default.AREA_AREA, def.get(FlowElement.DEFAULT_TYPE));
        // Each input is an x y z point typed into the pane; the point at x 4 yields a path between
        // r[0] and r[1] that becomes the sole selection and uses the default element.
        clickAnswering(menu("New Flow Path (1 Point)..."), "4 1.5 1");
        FlowPath in = paths().get(0);
        assertEquals(Set.of(in), md.selection.getSelected(Object.class));
        assertEquals(new Pair<>(r[0], r[1]), in.getZones());
        assertSame(def, in.getFlowElement());
        clickAnswering(menu("New Flow Path (1 Point)..."), "2 0 1");
        FlowPath ext = paths().get(1);
        assertTrue(ext.isExterior());
        assertNotEquals(in.getName(), ext.getName());
        // A point at height 6 hits no surface: the second pane's text says so, and no path is
        // added.
        List<String> said = clickAnswering(menu("New Flow Path (1 Point)..."), "4 2 6");
        assertTrue(said.get(1).contains("no surface"), said.toString());
        assertEquals(2, paths().size());
        // The two-point op takes one input per pane and joins r[0] and r[1], though the point
        // (2,0,1) alone gives an exterior path.
        clickAnswering(menu("New Flow Path (2 Points)..."), "2 0 1", "6 3 1");
        assertEquals(new Pair<>(r[0], r[1]), paths().get(2).getZones());
    }

    @Test
    void flowElementEditorAndManager() throws Exception {
        FlowElement def = FlowElementData.getDefault(md);
        FlowPath ext = path(2, 0, 1);
        select(def);
        press(mf, "Edit Flow Element...");
        JDialog d = dialog("Edit Flow Element");
        PropertyPanel pp = find(d, PropertyPanel.class).get(0);
        onEdt(() -> pp.setValue(NamedMerlinObj.NAME, "Leaky"));
        // Each editRow answers the editor the row opens; "x" is not a number, so Exponent is
        // expected to keep 0.5.
        editRow(pp, "Value", c -> ((JTextField) c).setText("2e-3"));
        editRow(pp, "Leakage Area Type", c -> ((JComboBox<?>) c).setSelectedItem(FlowElement.LeakageAreaType.LENGTH));
        editRow(pp, "Color", c -> ((JColorChooser) c).setColor(Color.RED));
        editRow(pp, "Exponent", c -> ((JTextField) c).setText("x"));
        // With Length as the leakage type, the exterior path's multiplier is read in metres and
        // expected to be 4.0.
        assertEquals(List.of(2e-3, 0.5, 4.0, Color.RED), List.of(def.get(FlowElement.VALUE), def.get(FlowElement.EXPONENT),
            ext.getMultiplier().getValue(SI.METER), ext.get(FlowPath.COLOR)));
        // Undo reverts the colour change while the leakage type stays Length.
        click(EditFeature.UNDO);
        assertEquals(List.of(FlowElement.LeakageAreaType.LENGTH, new Color(0x3c78d8)),
            List.of(def.get(FlowElement.LEAKAGE_AREA_TYPE), ext.get(FlowPath.COLOR)));
        onEdt(d::dispose);
        // Finds def's node in the tree and renders its text as the tree would, to check the
        // renamed element shows as Leaky.
        String shown = onEdt(() -> Collections.list(((DefaultMutableTreeNode) mf.tree.getModel().getRoot()).depthFirstEnumeration()).stream()
            .filter(n -> ((DefaultMutableTreeNode) n).getUserObject() == def).map(n -> mf.tree.convertValueToText(n, false, false, true, 0, false))
            .findFirst().orElse(null));
        assertEquals("Leaky", shown);
        click(menu("Flow Elements..."));
        JDialog mgr = dialog("Flow Elements");
        assertEquals(List.of(def), items(mgr));
        // The manager's New button adds an element; the list must then match the model's two
        // elements.
        press(mgr, "New");
        assertEquals(EditFlowElementsMgrOp.getElements(md), items(mgr));
        assertEquals(2, items(mgr).size());
        onEdt(mgr::dispose);
    }

    @Test
    void findShaftDiagnosticsAndReverseDirection() throws Exception {
        FlowPath wall = path(4, 1.5, 1), floor = path(2, 1.5, 3);
        // Find Shaft from r[2] selects it together with the floor path and r[0].
        select(r[2]);
        click(menu("Find Shaft"));
        assertEquals(Set.of(r[2], floor, r[0]), md.selection.getSelected(Object.class));
        select(wall);
        // Diagnostics opens one message pane needing no input, and its text is the first record.
        String text = clickAnswering(menu("Flow Path Diagnostics")).get(0);
        assertTrue(text.contains("Flow Path 1: zones A -> B, exterior false, multiplier 9 m², elevation 1 m, azimuth 90 °, conflicts []"), text);
        assertEquals(new Pair<>(r[1], r[0]), wall.getZonesByDirection());
        // Reverse Direction acts on the selected wall path and swaps its zone pair by direction.
        press(mf, "Reverse Direction");
        assertEquals(new Pair<>(r[0], r[1]), wall.getZonesByDirection());
    }

    @Test
    void modelViewAndShowFlowPathsDialogs() {
        FlowPath in = path(4, 1.5, 1), ext = path(2, 0, 1), floor = path(2, 1.5, 3);
        // Hiding ext leaves two of the three paths in the model view's geometry.
        onEdt(() -> ext.setVisible(false));
        assertEquals(2, mf.modelView.getGeomCount());
        assertEquals(new Color(0x74a69e), mf.modelView.getWallColors().get(r[1].getWall(3)));
        // The ambient dialog lists only the exterior path even though it is hidden; the internal
        // dialog lists the other two in creation order.
        click(menu("Show Ambient Flow Paths..."));
        assertEquals(List.of(ext), items(dialog("Show Ambient Flow Paths")));
        click(menu("Show Internal Flow Paths..."));
        assertEquals(List.of(in, floor), items(dialog("Show Internal Flow Paths")));
        // Both dialogs stay open after their menu actions and are disposed here.
        Stream.of("Show Ambient Flow Paths", "Show Internal Flow Paths").forEach(t -> onEdt(dialog(t)::dispose));
    }
}
