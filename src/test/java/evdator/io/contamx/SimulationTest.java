/*
 * Runs the simulation operation registered with the app on a two-level model and checks both the
 * numbering in its PrjData and the text of the .prj file it writes. A second test checks that a
 * path with no zone stops the run and shows a "Simulation Errors" dialog. paths and run are public
 * static helpers: paths adds two flow paths, and run attaches an event observer, starts the
 * operation, waits up to 60 s and detaches the observer again.
 */
package evdator.io.contamx;

import static evdator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IEventObserver;

import evdator.data.EvdatorData;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.EvdatorEvents;
import evdator.feature.EvdatorEvents.SimulationComplete;
import evdator.feature.flowpaths.FlowElementData;
import evdator.feature.flowpaths.FlowPath;
import evdator.feature.flowpaths.FlowPathRoot;
import evdator.feature.flowpaths.NewFlowPath1Pt;

public class SimulationTest {
    /** Path 1 joins rooms A and B of twoLevels; path 2 leads from A outside with 5 Pa wind pressure. */
    public static void paths(EvdatorData md) {
        onEdt(() -> {
            NewFlowPath1Pt.create(md, new Point3d(4, 1.5, 1));
            NewFlowPath1Pt.create(md, new Point3d(0, 1.5, 2)).set(FlowPath.WIND_PRESSURE, new UnitDouble(5, SI.PASCAL));
        });
    }

    /** Runs the simulation as registered; its completion event, or null when the run stopped. */
    public static SimulationComplete run(EvdatorData md) throws Exception {
        AtomicReference<SimulationComplete> evt = new AtomicReference<>();
        // Keeps the last SimulationComplete among the EvdatorEvents changes; it stays null if the
        // run never sends one.
        IEventObserver o = e -> e.getEvents(EvdatorEvents.class).getChanges().forEach(c -> {
            if (c instanceof SimulationComplete s) evt.set(s);
        });
        // The observer is added before the start so the completion event cannot be missed, and
        // removed afterwards so it does not see later tests.
        onEdt(() -> md.getEvents().addObserver(o, false));
        RunSimulationOp op = app().getComps(RunSimulationOp.class).get(0);
        // op.start returns something waited on with get; a run that takes longer than 60 s fails
        // with a TimeoutException.
        onEdt(() -> op.start(app(), md)).get(60, TimeUnit.SECONDS);
        onEdt(() -> md.getEvents().removeObserver(o));
        return evt.get();
    }

    @Test
    void runWritesPathRecords() throws Exception {
        EvdatorData md = newModel();
        SchematicRoom[] r = twoLevels(md);
        paths(md);
        SimulationComplete s = run(md);
        PrjData d = s.prjData;
        // r[2] is room C on the second level, so it gets zone 3 and level 2; the default element
        // is number 1, and the ambient zone gets no zone record.
        assertEquals(3, d.findZone(r[2]).nr);
        assertEquals(2, d.findLevel(r[2].getLevel()).nr);
        assertEquals(1, d.findAirFlowElem(FlowElementData.getDefault(md)).nr);
        assertNull(d.findZone(FlowPath.AMBIENT_ZONE));
        String prj = Files.readString(s.prjFile.toPath());
        // The path section holds 2 records; path 2, which leads outside, has -1 where path 1 has
        // zone 2, and it carries 5.0 as its wind pressure.
        assertTrue(prj.endsWith("2\n1 0 2 1 1 0 0 1 1.0 9.0 0.0 0.0 -1.0 0 0 0 0 Flow Path 1\n2 1 -1 1 1 0 0 1 2.0 9.0 5.0 0.0 270.0 0 0 0 0 Flow Path 2\n-999\n"), prj);
        // The file starts with the level section (two levels, each 3.0 high), then three zones
        // with their level numbers, then a single element.
        assertTrue(prj.startsWith("2\n1 0.0 3.0 Level 1\n2 3.0 3.0 Level 2\n-999\n3\n1 1 A\n2 1 B\n3 2 C\n-999\n1\n1 "), prj);
    }

    @Test
    void unconnectedPathStopsRun() throws Exception {
        EvdatorData md = newModel();
        // This path is added straight to the root with no points, so it joins no zone.
        onEdt(() -> ((FlowPathRoot) md.getComponentData("flowpaths.data")).add(new FlowPath("Loose", FlowElementData.getDefault(md))));
        // No SimulationComplete event arrives, so run returns null.
        assertNull(run(md));
        // orElseThrow fails the test if no visible "Simulation Errors" dialog exists.
        JDialog dlg = onEdt(() -> (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w.isVisible() && w instanceof JDialog d && "Simulation Errors".equals(d.getTitle())).findFirst().orElseThrow());
        // The dialog's first content component is the JOptionPane that carries the message.
        assertEquals("CRITICAL: Loose is not connected to any zones.", ((JOptionPane) dlg.getContentPane().getComponent(0)).getMessage());
        onEdt(dlg::dispose);
    }
}
