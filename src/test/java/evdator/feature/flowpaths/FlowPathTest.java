/*
 * Checks flow-path geometry rules on the rooms from twoLevels. It covers which zones a path joins,
 * whether it is exterior, the multiplier taken from wall area, azimuth and elevation clamping. It
 * also covers reconnection after moves, error texts, conflicts, colour inheritance and display
 * geometry. Paths are built from coordinate triples on the event thread. Errors are read through
 * the FlowPath tree entry point, with design-time and runtime lists kept apart.
 */
package evdator.feature.flowpaths;

import static evdator.TestSupport.*;
import static evdator.feature.flowpaths.FlowPath.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;

import evdator.EntryPointFactory;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.mv.displays.MerlinDispProps;
import evdator.treeview.TVEntryPoint;

/** J5: flow-path zones, multiplier, azimuth, elevation, errors, re-connection, colour and display geometry. */
class FlowPathTest {
    final EvdatorData md = newModel();
    final SchematicRoom[] r = twoLevels(md);
    /**
     * Aliases for the first three rooms, used throughout the assertions.
     */
    final SchematicRoom a = r[0], b = r[1], c = r[2];

    /**
     * Takes x,y,z triples, one point per triple; values left over after the last full triple are
     * dropped by the integer division. Example: six values give two points and a two-point path.
     */
    FlowPath path(double... p) {
        Point3d[] pts = new Point3d[p.length / 3];
        for (int i = 0; i < pts.length; i++) pts[i] = new Point3d(p[3 * i], p[3 * i + 1], p[3 * i + 2]);
        return onEdt(() -> NewFlowPath1Pt.create(md, pts));
    }

    /**
     * Joins the error messages with "|"; runtime picks the runtime error list, otherwise the
     * design-time one.
     */
    String errors(FlowPath fp, boolean runtime) {
        TVEntryPoint<FlowPath> ep = EntryPointFactory.<FlowPath>getEntryPoint(FlowPath.class).tvEntryPoint;
        return (runtime ? ep.getRuntimeErrors : ep.getErrors).get(md, fp).stream().map(e -> e.getMessage()).collect(Collectors.joining("|"));
    }

    /**
     * Replaces the geometry directly, with both normals along +z and ends p1 and p2, instead of
     * going through the creation ops.
     */
    void move(FlowPath fp, Point3d p1, Point3d p2) {
        Vector3d n = new Vector3d(0, 0, 1);
        onEdt(() -> fp.setGeom(new FlowPathGeometry(new Pair<>(n, n), new Pair<>(p1, p2), false, 1, true)));
    }

    static double m2(FlowPath fp) {
        return fp.get(MULTIPLIER).getValue(SI.METER.pow(2));
    }

    static double deg(FlowPath fp) {
        return fp.get(AZIMUTH).getValue(NonSI.DEGREE_ANGLE);
    }

    @Test
    void sharedWallPathIsInteriorWithWallAreaAzimuthAndClampedElevation() {
        FlowPath fp = path(4, 1.5, 1);
        assertEquals(new Pair<>(a, b), fp.getZones());
        assertFalse(fp.isExterior());
        // The expected multiplier is 9 m² and the azimuth 90°.
        assertEquals(9, m2(fp), 1e-9);
        assertEquals(90, deg(fp), 1e-9);
        assertEquals("", errors(fp, false) + errors(fp, true));
        // Pairs of set and expected elevation: 1.2 stays, 5 is clamped to 3 and -1 to 0, so values
        // are held within 0 to 3 m.
        for (double[] e : new double[][] {{1.2, 1.2}, {5, 3}, {-1, 0}}) {
            onEdt(() -> fp.set(RELATIVE_ELEVATION, new UnitDouble(e[0], SI.METER)));
            assertEquals(e[1], fp.get(RELATIVE_ELEVATION).getValue(SI.METER), 1e-9);
        }
        // Shrinking b's outline to y 0..2 shortens the shared wall, and the multiplier drops from
        // 9 to 6 m² with it.
        onEdt(() -> b.set(SchematicRoom.OUTLINE, List.of(new Point3d(4, 0, 0), new Point3d(8, 0, 0), new Point3d(8, 2, 0), new Point3d(4, 2, 0))));
        assertEquals(6, m2(fp), 1e-9);
    }

    @Test
    void outsideWallIsExteriorAndFloorPathLeadsBelowOrOutOfCeiling() {
        FlowPath ext = path(2, 0, 1), floor = path(2, 1.5, 3);
        assertEquals(new Pair<>(a, AMBIENT_ZONE), ext.getZones());
        assertTrue(ext.isExterior());
        // The exterior path on the y 0 wall faces 180°.
        assertEquals(180, deg(ext), 1e-9);
        // ext's multiplier is checked after a two-point path from (6,3,1) to (2,0,2) is added.
        path(6, 3, 1, 2, 0, 2);
        assertEquals(12, m2(ext), 1e-9);
        assertEquals(new Pair<>(c, a), floor.getZones());
        assertFalse(floor.isExterior());
        // Making c a ceiling turns the floor path's upper side into ambient, so it then leads from
        // a to outside.
        onEdt(() -> c.set(SchematicRoom.TYPE, ISchematicRoom.Type.CEILING));
        assertEquals(new Pair<>(a, AMBIENT_ZONE), floor.getZones());
    }

    @Test
    void movedEndsReconnectAndReportConnectionErrors() {
        FlowPath fp = path(4, 1.5, 1), ext = path(2, 0, 1);
        // Moving the end to (2,0,4) connects it to wall 0 of c while the start stays on a.
        move(fp, new Point3d(4, 1.5, 1), new Point3d(2, 0, 4));
        assertSame(a, fp.get(START_COMP));
        assertEquals(c.getWall(0), fp.get(END_WALL));
        // Putting both ends of the exterior path on the interior wall makes it interior, reported
        // as a change from zone-ambient.
        move(ext, new Point3d(4, 1.5, 1), new Point3d(4, 1.5, 1));
        assertFalse(ext.isExterior());
        assertTrue(errors(ext, false).contains("has changed from zone-ambient"), errors(ext, false));
        // Both ends at height 6 reach no surface: the path is invalid and the missing connection
        // appears in both error lists.
        move(fp, new Point3d(4, 2, 6), new Point3d(4, 2, 6));
        assertTrue(fp.isInvalid());
        assertTrue(errors(fp, false).contains("is not connected to any zones"));
        assertTrue(errors(fp, true).contains("is not connected to any zones"));
    }

    @Test
    void areaPathsOnOneWallPairConflictAndNonParallelWallsWarn() {
        // p1 and p2 lie on the same wall; skew's second point lies on the y 0 wall, which is not
        // parallel to the first.
        FlowPath p1 = path(4, 1, 1), p2 = path(4, 2, 1), skew = path(4, 1.5, 1, 6, 0, 1);
        assertEquals(List.of(p2), List.copyOf(p1.getConflicts()));
        assertEquals(List.of(p1), List.copyOf(p2.getConflicts()));
        // Conflicts are reported only among runtime errors.
        assertTrue(errors(p2, true).contains("possible conflicts"));
        assertFalse(errors(p2, false).contains("possible conflicts"));
        assertTrue(errors(skew, false).contains("non-parallel"));
        // Overwriting the multiplier clears the non-parallel warning.
        onEdt(() -> skew.set(OVERWRITE_MULTIPLIER, true));
        assertEquals("", errors(skew, false));
    }

    @Test
    void colourFollowsElementAndDisplayGeomHasOnePropPerPrimitive() {
        FlowPath fp = path(4, 1.5, 1), ext = path(2, 0, 1);
        FlowElement el = fp.getFlowElement();
        onEdt(() -> el.set(FlowElement.COLOR, Color.GREEN));
        assertEquals(Color.GREEN, fp.get(COLOR));
        // Once OVERWRITE_COLOR is set, fp keeps its own colour while ext still follows the
        // element.
        onEdt(() -> {
            fp.set(OVERWRITE_COLOR, true);
            fp.setColor(Color.BLUE);
            el.set(FlowElement.COLOR, Color.PINK);
        });
        assertEquals(Color.BLUE, fp.get(COLOR));
        assertEquals(Color.PINK, ext.get(COLOR));
        MerlinDispProps dp = new MerlinDispProps();
        // Baseline prop count for fp; ext's geometry is checked the same way.
        int plain = props(fp, dp);
        props(ext, dp);
        // Showing the area calculation adds four props to fp's display geometry.
        dp.set(FlowPathDispProps.OPTIONS, EnumSet.of(FlowPathDispProps.Options.SHOW_AREA_CALCULATION));
        assertEquals(plain + 4, props(fp, dp));
    }

    /**
     * Flattens the display geometry, checks its props list holds exactly getNumPrims(1) +
     * getNumPrims(2) entries, and returns that count.
     */
    static int props(FlowPath fp, MerlinDispProps dp) {
        DisplayGeom g = fp.getDisplayGeom(dp);
        IGeom geom = g.geom.flatten().getLocalGeom();
        assertEquals(geom.getNumPrims(1) + geom.getNumPrims(2), g.props.getProps().size());
        return g.props.getProps().size();
    }
}
