package evdator.feature.flowpaths;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.Mesh;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.geom.GeomUtil;
import evdator.geom.Geometry;

/** Geometry and topology helpers for flow paths. */
public final class FlowPathUtil {
    private FlowPathUtil() {
    }

    public static Floor getLevel(ISchematicRoom room) {
        return room.getLevel();
    }

    /** elev clamped to [0, level height] (only to ≥ 0 without a level). */
    public static double clampRelativeElevation(double elev, Floor level) {
        return Math.max(0, level == null ? elev : Math.min(elev, level.get(Floor.HEIGHT).get(Geometry.LENGTH_UNIT)));
    }

    /** Compass bearing of the wall's outward normal: degrees clockwise from north (+y), in [0, 360). */
    public static double getWallAzimuth(ISchematicRoom room, ISchematicRoom.IWallComponent wall) {
        Vector3d n = wall.toNmt(room, false).v2.getNormal();
        return (Math.toDegrees(Math.atan2(n.x, n.y)) + 360) % 360;
    }

    /** ROOMs whose ceiling is at the room's floor elevation. */
    private static Stream<SchematicRoom> below(EvdatorData md, ISchematicRoom room) {
        Floor level = room.getLevel();
        if (md == null || level == null) return Stream.empty();
        double z = level.getWorkingZ().get(Geometry.LENGTH_UNIT);
        return md.getDomainObjects(SchematicRoom.class).stream().filter(r -> r != room && r.getType() == ISchematicRoom.Type.ROOM
            && Math.abs(r.getLevel().getTopZ() - z) < GeomUtil.EPS);
    }

    /** The room below the floor at (p.x, p.y), or null. */
    public static ISchematicRoom getRoomBelow(EvdatorData md, ISchematicRoom room, Point3d p) {
        return below(md, room).filter(r -> GeomUtil.contains(r.getPlanArea(), p.x, p.y)).findFirst().orElse(null);
    }

    /** The rooms below the room's floor whose outlines overlap it. */
    public static List<ISchematicRoom> getRoomsBelow(ISchematicRoom room) {
        Area plan = ((SchematicRoom) room).getPlanArea();
        return below((EvdatorData) ((SchematicRoom) room).getDomain(), room).filter(r -> {
            Area a = r.getPlanArea();
            a.intersect(plan);
            return !a.isEmpty();
        }).map(ISchematicRoom.class::cast).toList();
    }

    /** Flow paths with both ends on walls, one of them on this wall of this room. */
    public static List<FlowPath> getFlowPaths(ISchematicRoom room, ISchematicRoom.IWallComponent wall) {
        List<FlowPath> res = new ArrayList<>(room.getConnections(FlowPath.class));
        res.removeIf(fp -> fp.get(FlowPath.START_WALL) == null || fp.get(FlowPath.END_WALL) == null
            || Stream.of(FlowPath.Connection.values()).noneMatch(c -> fp.get(c.comp) == room && wall.equals(fp.get(c.wall))));
        return res;
    }

    public static <A, B> Pair<B, A> reverse(Pair<A, B> pair) {
        return new Pair<>(pair.v2, pair.v1);
    }

    /**
     * Start ∩ union(others) in the start face's plane (the start alone where no other face opposes it),
     * only overlaps holding search if given; with proj, start faces facing -proj against others facing +proj.
     */
    private static Pair<Area, GeomUtil.Frame> region(Model start, List<Model> others, Point3d search, Vector3d proj) {
        List<Face> starts = proj == null ? start.getFaces().stream().limit(1).toList()
            : start.getFaces().stream().filter(f -> f.getNormal().dot(proj) < -0.5).toList();
        if (starts.isEmpty()) return new Pair<>(new Area(), null);
        GeomUtil.Frame fr = GeomUtil.Frame.of(proj != null ? proj : starts.get(0).getNormal(), starts.get(0).getPoints().get(0));
        Area startArea = new Area(), region = new Area();
        starts.forEach(f -> startArea.add(fr.area(f)));
        boolean opposed = false;
        for (Model m : others)
            for (Face f : m.getFaces()) {
                Area a = fr.area(f);
                a.intersect(startArea);
                if (proj != null ? f.getNormal().dot(proj) > 0.5 : fr.opposes(f)) {
                    opposed = true;
                    if (search == null || fr.contains(a, search)) region.add(a);
                }
            }
        return new Pair<>(opposed ? region : startArea, fr);
    }

    /** Area of the overlap region (m²) and its outline as segments. */
    public static Pair<Double, IGeom> getAreaInfo(Model startModel, List<Model> models, Point3d searchLocation, Vector3d projectionDir) {
        Pair<Area, GeomUtil.Frame> r = region(startModel, models, searchLocation, projectionDir);
        if (r.v1.isEmpty()) return new Pair<>(0.0, EmptyGeom.INSTANCE);
        List<double[]> xy = new ArrayList<>();
        List<Integer> idx = new ArrayList<>();
        double area = 0;
        int first = 0;
        for (PathIterator it = r.v1.getPathIterator(null); !it.isDone(); it.next()) {
            double[] c = new double[6];
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) first = xy.size();
            else {
                boolean close = type == PathIterator.SEG_CLOSE;
                double[] a = xy.get(xy.size() - 1), b = close ? xy.get(first) : c;
                area += (a[0] * b[1] - b[0] * a[1]) / 2;
                idx.addAll(List.of(xy.size() - 1, close ? first : xy.size()));
            }
            if (type != PathIterator.SEG_CLOSE) xy.add(c);
        }
        return new Pair<>(Math.abs(area), new Mesh(theUtil.toArray(xy.stream().map(c -> r.v2.at(c[0], c[1])).toList()), theUtil.toIntArray(idx), (byte) 1));
    }

    /** Extent of the overlap region along the plane's horizontal axis (m) and its bottom edge. */
    public static Pair<Double, IGeom> getLengthInfo(Model startModel, List<Model> models, Point3d searchLocation, Vector3d projectionDir) {
        Pair<Area, GeomUtil.Frame> r = region(startModel, models, searchLocation, projectionDir);
        if (r.v1.isEmpty()) return new Pair<>(0.0, EmptyGeom.INSTANCE);
        Rectangle2D b = r.v1.getBounds2D();
        return new Pair<>(b.getWidth(), new LineSeg(r.v2.at(b.getMinX(), b.getMinY()), r.v2.at(b.getMaxX(), b.getMinY())));
    }
}
