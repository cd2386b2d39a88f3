/*
 * Checks the model core on a built two-level model. Deleting a flow element, a group or a wind
 * profile must update the flow paths that depend on it, and undo must restore them. Property
 * setters must fire change events that carry the derived keys too. Paused updates must batch
 * events until the outermost resume, and display properties must format values with units. Tests
 * share the fp field, set by path, and the batches list, filled through a temporary observer on
 * the model's event hub. Model changes run through onEdt, and deletes go through the Delete action
 * once the selection is set.
 */
package evdator.data;

import static evdator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import javax.swing.JTable;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IEventObserver;

import evdator.actions.EditFeature;
import evdator.data.schematics.Floor;
import evdator.feature.flowpaths.*;
import evdator.feature.props.IDisplayProp;
import evdator.feature.windprofiles.*;
import evdator.gui.MainFrame;

class ModelCoreTest {
    /**
     * Set by path and read by the tests that call it; JUnit makes a new instance per test, so it
     * does not carry over between tests.
     */
    FlowPath fp;
    /**
     * One entry per event batch that held flow-path changes; batches clears it at the start, and
     * the tests read it after batches returns.
     */
    List<Set<Object>> batches = new ArrayList<>();

    /**
     * Builds the two-level model, then creates one flow path from a single point on the Swing
     * thread, storing it in fp as well as returning it.
     */
    FlowPath path(EvdatorData md) {
        twoLevels(md);
        return fp = onEdt(() -> NewFlowPath1Pt.create(md, new Point3d(4, 1, 1)));
    }

    /** Records the flow-path change keys of each batch while r runs. */
    List<Set<Object>> batches(EvdatorData md, Runnable r) {
        // Batches whose flow-path change collection is empty are skipped, so the indexes the tests
        // assert on count only flow-path batches.
        IEventObserver obs = ev -> {
            Collection<Object> c = ev.getEvents(FlowPath.class).getChanges();
            if (!c.isEmpty())
                batches.add(new HashSet<>(c));
        };
        batches.clear();
        // The observer is attached only while r runs, so events fired by setup before or after are
        // not recorded.
        md.getEvents().addObserver(obs, false);
        onEdt(r);
        md.getEvents().removeObserver(obs);
        return batches;
    }

    /**
     * Deletes o the way a user would, by making it the only selection and invoking the Delete
     * action, so the action's dependent handling and undo step apply.
     */
    static void delete(EvdatorData md, Object o) {
        onEdt(() -> md.selection.set(List.of(o)));
        click(EditFeature.DELETE);
    }

    @Test
    void deleteHandlesDependentsAndUndoRestores() {
        EvdatorData md = newModel();
        path(md);
        FlowPathRoot paths = md.getComponentData(FlowPathsFeature.GUID);
        // A new element and wind profile; the onEdt block adds them to their roots before pointing
        // fp at them.
        FlowElement e = FlowElementData.newElement("E", null);
        WindProfile w = new WindProfile("W");
        onEdt(() -> {
            ((FlowElementRoot) md.getComponentData(FlowElementData.GUID)).add(e);
            ((WindProfileRoot) md.getComponentData("WindProfile.data")).add(w);
            fp.set(FlowPath.FLOW_ELEMENT, e);
            // Constant wind pressure is switched off so the later delete of w can be seen to
            // switch it back on, as asserted below.
            fp.set(FlowPath.CONSTANT_WIND_PRESSURE, false);
            fp.set(FlowPath.WIND_PROFILE, w);
        });
        // Deleting the element fp uses removes fp too, leaving the flow-path root empty; undo must
        // bring back the path, its element link and its parent.
        delete(md, e);
        assertEquals(List.of(), paths.getChildren());
        click(EditFeature.UNDO);
        assertEquals(List.of(fp), paths.getChildren());
        assertSame(e, fp.getFlowElement());
        assertSame(paths, fp.getParent());
        // Deleting the whole flow-element root is expected to leave fp in place, unlike deleting
        // the single element above.
        delete(md, md.getComponentData(FlowElementData.GUID));
        assertEquals(List.of(fp), paths.getChildren());
        FlowPathRoot.FlowPathNode group = new FlowPathRoot.FlowPathNode("G");
        // Moves fp into a group and selects both group and child; after delete and undo fp must
        // sit under the group again and the group must be last among the root's children.
        onEdt(() -> {
            paths.remove(fp);
            group.add(fp);
            paths.add(group);
            md.selection.set(List.of(group, fp));
        });
        click(EditFeature.DELETE);
        click(EditFeature.UNDO);
        assertEquals(List.of(fp), group.getChildren());
        assertSame(group, paths.getChildren().get(paths.getChildren().size() - 1));
        delete(md, w);
        assertNull(fp.get(FlowPath.WIND_PROFILE));
        assertTrue(fp.get(FlowPath.CONSTANT_WIND_PRESSURE));
        click(EditFeature.UNDO);
        assertSame(w, fp.get(FlowPath.WIND_PROFILE));
        assertFalse(fp.get(FlowPath.CONSTANT_WIND_PRESSURE));
        // The zone pair the path joins; deleting the second zone makes the tree report the path as
        // unconnected, and undo must return the same pair.
        var zones = fp.getZones();
        delete(md, zones.v2);
        assertTrue(onEdt(() -> ((MainFrame) app().getMainFrame()).tree.errors(fp)).contains("is not connected to any zones."));
        click(EditFeature.UNDO);
        assertEquals(zones, fp.getZones());
    }

    @Test
    void propsReportDependentsAndSetFiresCustomEvents() {
        EvdatorData md = newModel();
        path(md);
        FlowElement old = fp.getFlowElement(), e = FlowElementData.newElement("E", null);
        Point3d p = new Point3d(4, 2, 1);
        // Moves only the start point, to y 2, keeping component, normal and wall; the single batch
        // must hold the location plus the derived start zone and relative elevation, but not the
        // model-wide topology key.
        batches(md, () -> fp.setLocation(FlowPath.Connection.START, fp.get(FlowPath.START_COMP), fp.get(FlowPath.START_NORMAL), p, fp.get(FlowPath.START_WALL)));
        assertEquals(1, batches.size());
        assertTrue(batches.get(0).containsAll(List.of(FlowPath.START_LOCATION, FlowPath.START_ZONE, FlowPath.RELATIVE_ELEVATION)));
        assertFalse(batches.get(0).contains(EvdatorData.TOPOLOGY));
        // Changing the element inside an explicit undo step must also report multiplier and
        // colour, which the path takes from its element; undo then restores the previous element.
        batches(md, () -> {
            md.beginUndoStep("t");
            fp.set(FlowPath.FLOW_ELEMENT, e);
            md.endUndoStep();
        });
        assertTrue(batches.get(0).containsAll(List.of(FlowPath.FLOW_ELEMENT, FlowPath.MULTIPLIER, FlowPath.COLOR)));
        onEdt(md::undo);
        assertSame(old, fp.getFlowElement());
    }

    @Test
    void eventsBatchUntilLastResumeAndDispatchChangesGoNext() {
        EvdatorData md = newModel();
        path(md);
        // Model and path are both paused; resuming the path alone must fire nothing, and the
        // model's resume delivers both changes as one batch.
        batches(md, () -> {
            md.pauseUpdates();
            fp.pauseUpdates();
            fp.set(FlowPath.DESC, "x");
            fp.set(FlowPath.DIRECTION, true);
            fp.resumeUpdates();
            assertEquals(0, batches.size());
            md.resumeUpdates();
        });
        assertEquals(List.of(Set.of(FlowPath.DESC, FlowPath.DIRECTION)), batches);
        // Setting the end location directly yields two batches: the first with end point, end zone
        // and topology, the second with the start component but no topology key.
        batches(md, () -> fp.set(FlowPath.END_LOCATION, new Point3d(4, 1, 2)));
        assertEquals(2, batches.size());
        assertTrue(batches.get(0).containsAll(List.of(FlowPath.END_LOCATION, FlowPath.END_ZONE, EvdatorData.TOPOLOGY)));
        assertTrue(batches.get(1).contains(FlowPath.START_COMP));
        assertFalse(batches.get(1).contains(EvdatorData.TOPOLOGY));
    }

    @Test
    void displayPropsFormatWithUnitsAndGiveEditors() {
        EvdatorData md = newModel();
        // The parent of the third room returned by twoLevels is the Floor that is selected below.
        Floor up = (Floor) twoLevels(md)[2].getParent();
        JTable t = ((MainFrame) app().getMainFrame()).propertyPanel.table;
        Map<Object, Object> rows = onEdt(() -> {
            // 0.0025 km is set so the panel's unit conversion shows: it is expected to display 2.5
            // m.
            up.set(Floor.ELEVATION, new UnitDouble(0.0025, SI.KILO(SI.METER)));
            md.selection.set(List.of(up));
            Map<Object, Object> m = new HashMap<>();
            // Column 1 holds the property label and column 2 its displayed value.
            for (int i = 0; i < t.getRowCount(); i++)
                m.put(t.getValueAt(i, 1), t.getValueAt(i, 2));
            return m;
        });
        assertEquals(Map.of("Name", "Level 2", "Elevation", "2.5 m", "Height", "3 m"), rows);
        // With the same model and flag, Name yields an editor and Elevation yields none.
        assertTrue(((IDisplayProp<?>) NamedMerlinObj.NAME).newValueEditor(md, false).isPresent());
        assertTrue(((IDisplayProp<?>) Floor.ELEVATION).newValueEditor(md, false).isEmpty());
    }
}
