/*
 * Models a room as a plan outline property extruded between its parent floor's elevation and top,
 * giving a face model. Walls are small records of the room and an edge index that rebuild their
 * face from the outline on every call, so they follow later outline or floor edits. Connections
 * are not stored; they are found by scanning the domain for non-room objects that list this room.
 */
package evdator.data.schematics.geom;

import java.awt.geom.Area;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;
import evdator.data.schematics.Floor;
import evdator.data.schematics.ISchematicObj;
import evdator.feature.props.DisplayProps;
import evdator.feature.props.PropertyDefs;
import evdator.feature.props.TypedProps;
import evdator.geom.GeomUtil;
import evdator.geom.Geometry;

/** A room: a counter-clockwise plan outline spanning its level's elevation to elevation + height. */
public class SchematicRoom extends NamedMerlinObj implements ISchematicRoom {
    private static final long serialVersionUID = 1L;

    public static final PropertyDefs<SchematicRoom> PROP_TYPES = new PropertyDefs<>(NamedMerlinObj.PROP_TYPES);

    public static final TypedProp<Boolean> VISIBILITY = PROP_TYPES.storeAsPlainOldData(EvdatorData.VISIBILITY).attrFinish();

    /** Plan outline, counter-clockwise; z is ignored. */
    public static final TypedProp<List<Point3d>> OUTLINE = TypedProps.<List<Point3d>>buildGeneric("SchematicRoom.OUTLINE", List.class, List.of())
        .attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public static final TypedProp<Type> TYPE = DisplayProps.build("SchematicRoom.TYPE", Type.class, Type.ROOM, Intl.intl("Type"),
        Intl.intl("A room is a zone; a ceiling piece is not.")).attrStoreAsPlainOldData(PROP_TYPES).attrFinish();

    public SchematicRoom(String name) {
        super(name);
    }

    @Override
    public Floor getLevel() {
        // Null when the parent is not a Floor, for example a detached room; z() then uses 0.
        return getParent() instanceof Floor f ? f : null;
    }

    @Override
    public Type getType() {
        return get(TYPE);
    }

    /** Wall i: the outline edge from point i to point i + 1. */
    public IWallComponent getWall(int i) {
        // Precondition: 0 <= i < outline size, because wallFace indexes the outline directly;
        // equal room and index give equal walls since Wall is a record.
        return new Wall(this, i);
    }

    private double z(boolean top) {
        Floor l = getLevel();
        // Without a level both heights are 0, which gives a flat, zero-height model.
        return l == null ? 0 : top ? l.getTopZ() : l.getWorkingZ().get(Geometry.LENGTH_UNIT);
    }

    @Override
    public Model getModel() {
        List<Point3d> o = get(OUTLINE), bottom = new ArrayList<>(), top = new ArrayList<>();
        Model m = new Model();
        // Fewer than three points cannot bound an area, so an empty model is returned.
        if (o.size() < 3) return m;
        for (Point3d p : o) {
            // Inserting at index 0 reverses the order, so the bottom face winds clockwise seen
            // from above, matching its -z normal; the top keeps the counter-clockwise order for
            // +z.
            bottom.add(0, new Point3d(p.x, p.y, z(false)));
            top.add(new Point3d(p.x, p.y, z(true)));
        }
        m.addFace(new Face(bottom, new Vector3d(0, 0, -1)));
        m.addFace(new Face(top, new Vector3d(0, 0, 1)));
        // Wall faces come after the floor and ceiling faces, so wall i is face i + 2 of the model.
        for (int i = 0; i < o.size(); i++)
            m.addFace(wallFace(i));
        return m;
    }

    private Face wallFace(int i) {
        List<Point3d> o = get(OUTLINE);
        // The modulo wraps the last edge back to point 0, which closes the outline.
        Point3d a = o.get(i), b = o.get((i + 1) % o.size());
        double z0 = z(false), z1 = z(true);
        // The normal (dy, -dx) of edge a->b points to the right of travel, which is outward for a
        // counter-clockwise outline; for example, edge (0,0)->(1,0) gives (0,-1,0). The normal is
        // not normalized, so its length equals the edge length.
        return new Face(List.of(new Point3d(a.x, a.y, z0), new Point3d(b.x, b.y, z0), new Point3d(b.x, b.y, z1), new Point3d(a.x, a.y, z1)),
            new Vector3d(b.y - a.y, a.x - b.x, 0));
    }

    /** The outline as a plan (x, y) area. */
    public Area getPlanArea() {
        return GeomUtil.polygon(get(OUTLINE).stream().map(p -> new double[] { p.x, p.y }).toList());
    }

    @Override
    public Point3d getZProjectedLoc(Point3d p) {
        // Containment is tested in plan only; the z of p is ignored and replaced by the floor
        // elevation.
        return GeomUtil.contains(getPlanArea(), p.x, p.y) ? new Point3d(p.x, p.y, z(false)) : null;
    }

    @Override
    public <T extends ISchematicObj> Collection<? extends T> getConnections(Class<T> type) {
        // A room that is not yet in a domain has no connections.
        EvdatorData md = (EvdatorData) getDomain();
        // Rooms are filtered out before their getConnections is called, because a room's
        // getConnections runs this same scan, and rooms asking each other would recurse without
        // end.
        return md == null ? List.of() : md.getDomainObjects(type).stream()
            .filter(o -> !(o instanceof ISchematicRoom) && o.getConnections().contains(this)).toList();
    }

    @Override
    public boolean isVisible() {
        return get(VISIBILITY);
    }

    @Override
    public void setVisible(boolean visible) {
        set(VISIBILITY, visible);
    }

    @Override
    protected PropertyDefs<SchematicRoom> getPropertyDefs() {
        return PROP_TYPES;
    }

    /**
     * Wraps a single face in a model of its own, in the form IPatch.toNmt returns.
     */
    private static Pair<Model, Face> toNmt(Face f) {
        Model m = new Model();
        m.addFace(f);
        return new Pair<>(m, f);
    }

    /** Wall index of room. */
    private record Wall(SchematicRoom room, int index) implements IWallComponent, Serializable {
        @Override
        public Pair<Model, Face> toNmt(ISchematicRoom r, boolean flag) {
            // Uses the record's own room rather than the argument r, and ignores flag.
            return SchematicRoom.toNmt(room.wallFace(index));
        }

        @Override
        public AABox getBounds(ISchematicRoom r) {
            return new AABox(room.wallFace(index).getPoints());
        }

        @Override
        public Collection<? extends IPatch> subdivide(ISchematicRoom r, Point3d p, Collection<ISchematicRoom> nearRooms) {
            Face wall = room.wallFace(index);
            // The frame lies in the wall's plane, anchored at its first corner, and maps faces to
            // 2D areas for clipping.
            GeomUtil.Frame fr = GeomUtil.Frame.of(wall.getNormal(), wall.getPoints().get(0));
            List<IPatch> res = new ArrayList<>();
            for (ISchematicRoom near : nearRooms)
                for (Face f : near.getModel().getFaces()) {
                    // Every face of each near room, including floor and ceiling faces, is
                    // projected into the wall's frame and clipped to the wall's own area.
                    Area a = fr.area(f);
                    a.intersect(fr.area(wall));
                    // A patch is kept only for faces that oppose the wall and whose overlap is
                    // non-empty and contains p; each overlap is widened to its bounding rectangle.
                    if (fr.opposes(f) && !a.isEmpty() && fr.contains(a, p)) {
                        Face patch = fr.rect(a.getBounds2D());
                        // The patch face is captured once; the lambda ignores its room and flag
                        // arguments.
                        res.add((rm, flag) -> SchematicRoom.toNmt(patch));
                    }
                }
            return res;
        }
    }
}
