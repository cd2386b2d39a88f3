package evdator.feature.flowpaths;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.feature.comps.IAppMenuItem;
import evdator.geom.GeomUtil;

/** Model menu tool: a new flow path at one point typed as "x y z" in metres. */
public class NewFlowPath1Pt extends AMerlinOp implements IAppMenuItem {
    private final int d_points;
    private final UIHook d_hook;

    public NewFlowPath1Pt() {
        this(1, Intl.intl("New Flow Path (&1 Point)..."));
    }

    NewFlowPath1Pt(int points, String name) {
        d_points = points;
        d_hook = new UIHook(this, name);
    }

    @Override
    public void addMenuItems(GroupedSequence root) {
        root.getNode("model").add(20 + d_points, d_hook);
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        Point3d[] pts = new Point3d[d_points];
        for (int i = 0; i < d_points; i++) {
            String s = JOptionPane.showInputDialog(app.getMainFrame(), String.format(Intl.intl("Point %d (x y z in m):"), i + 1));
            if (s == null) return;
            String[] xyz = s.trim().split("[\\s,]+");
            pts[i] = new Point3d(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
        }
        if (create(md, pts) == null) JOptionPane.showMessageDialog(app.getMainFrame(), Intl.intl("A point is on no surface: no flow path was created."));
    }

    /** Adds and selects a flow path on the surfaces at the points (one point on a wall between two rooms joins them); null when a point is on none. */
    public static FlowPath create(EvdatorData md, Point3d... points) {
        List<GeomUtil.FindResult> hits1 = findSurfaces(md, points[0]);
        List<GeomUtil.FindResult> hits2 = points.length > 1 ? findSurfaces(md, points[1]) : hits1;
        if (hits1.isEmpty() || hits2.isEmpty()) return null;
        GeomUtil.FindResult start = hits1.get(0);
        GeomUtil.FindResult end = hits2.stream()
            .filter(r -> r.room != start.room && (points.length > 1 || r.getWall().isPresent() && start.getWall().isPresent()))
            .findFirst().orElse(hits2.get(0));
        FlowPathRoot root = md.getComponentData(FlowPathsFeature.GUID);
        FlowPath fp = new FlowPath(uniqueName(Intl.intl("Flow Path"), root.flatten(FlowPath.class)), FlowElementData.getDefault(md));
        fp.setStartLocation(start.room, start.faceNormal, start.p, start.getWall().orElse(null));
        fp.setEndLocation(end.room, end.faceNormal, end.p, end.getWall().orElse(null));
        root.add(fp);
        fp.updateInitialConnectionType();
        md.selection.set(List.of(fp));
        return fp;
    }

    /** Surfaces at p but ceilings, floors first: a floor path sits on the floor of the room above. */
    private static List<GeomUtil.FindResult> findSurfaces(EvdatorData md, Point3d p) {
        List<GeomUtil.FindResult> hits = new ArrayList<>();
        GeomUtil.findRooms(md, p, 1, () -> {}, hits::add);
        hits.removeIf(r -> r.faceNormal.z > 0.5);
        hits.sort(Comparator.comparingDouble(r -> r.faceNormal.z));
        return hits;
    }

    /** base + " n" with the smallest n no object is named. */
    static String uniqueName(String base, Collection<? extends NamedMerlinObj> objs) {
        int n = 1;
        while (objs.stream().map(NamedMerlinObj::getName).toList().contains(base + " " + n)) n++;
        return base + " " + n;
    }
}
