/*
 * Finds where a point touches the room models and maps between 3D planes and 2D areas. findRooms
 * walks every SchematicRoom and keeps faces whose plane lies within EPS of the point and whose
 * face test does not put it outside. It reports each such face as a FindResult, with the point
 * projected onto that face. Frame fixes an orthonormal u, v basis on a plane: area and contains
 * project 3D points to (u, v) and reuse polygon and the tolerant contains, while at and rect lift
 * 2D coordinates back onto the plane.
 */
package evdator.geom;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;

import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;

/** Geometry queries on the model and plane helpers. */
public final class GeomUtil {
    /** Distance tolerance in metres (1 mm). */
    public static final double EPS = 1e-3;

    private GeomUtil() {
    }

    /** One surface hit; p is the point projected on the surface. */
    public static class FindResult {
        public final ISchematicRoom room;
        public final Point3d p;
        public final Vector3d faceNormal;
        private final ISchematicRoom.IWallComponent d_wall;

        public FindResult(ISchematicRoom room, Point3d p, Vector3d faceNormal, ISchematicRoom.IWallComponent wall) {
            this.room = room;
            this.p = p;
            this.faceNormal = faceNormal;
            d_wall = wall;
        }

        /**
         * Empty for the model's first two faces, which have no wall.
         */
        public Optional<ISchematicRoom.IWallComponent> getWall() {
            return Optional.ofNullable(d_wall);
        }
    }

    /** Per room, up to max faces holding p within 1 mm, nearest (then walls) first; progress runs per room. */
    public static void findRooms(EvdatorData md, Point3d p, int max, Runnable progress, Consumer<FindResult> sink) {
        for (SchematicRoom room : md.getDomainObjects(SchematicRoom.class)) {
            // Runs once per room before its faces are tested, even when none match.
            progress.run();
            Model m = room.getModel();
            List<Face> faces = m.getFaces();
            ToDoubleFunction<Face> dist = f -> f.getPlane().distance(p);
            // On equal distance, faces with index 2 or more come first, because false sorts before
            // true. The limit applies per room, and a negative max makes limit throw.
            faces.stream().filter(f -> Math.abs(dist.applyAsDouble(f)) <= EPS && !m.testPointOnFace(f, p).outside)
                .sorted(Comparator.<Face>comparingDouble(f -> Math.abs(dist.applyAsDouble(f))).thenComparing(f -> faces.indexOf(f) < 2))
                .limit(max).forEach(f -> {
                    Point3d q = new Point3d(p);
                    // Moves p by minus the signed plane distance along the face normal, which
                    // lands it on the plane.
                    q.scaleAdd(-dist.applyAsDouble(f), f.getNormal(), q);
                    int i = faces.indexOf(f);
                    // Face i maps to wall i - 2, so face 4 gives wall 2.
                    sink.accept(new FindResult(room, q, f.getNormal(), i < 2 ? null : room.getWall(i - 2)));
                });
        }
    }

    /** The closed polygon through the (x, y) points. */
    public static Area polygon(List<double[]> pts) {
        Path2D.Double path = new Path2D.Double();
        pts.forEach(c -> {
            if (path.getCurrentPoint() == null) path.moveTo(c[0], c[1]);
            else path.lineTo(c[0], c[1]);
        });
        if (!pts.isEmpty())
            path.closePath();
        return new Area(path);
    }

    /** Whether (x, y) lies in a or within 1 mm of it. */
    public static boolean contains(Area a, double x, double y) {
        // Tests a 2 mm square centred on the point. A point up to 1 mm off per axis passes, which
        // is about 1.41 mm along a diagonal.
        return a.intersects(x - EPS, y - EPS, 2 * EPS, 2 * EPS);
    }

    /** Orthonormal frame of the plane n·p = off: u horizontal (x on level planes), v, n. */
    public record Frame(Vector3d u, Vector3d v, Vector3d n, double off) {
        public static Frame of(Vector3d normal, Tuple3d origin) {
            Vector3d n = new Vector3d(normal), v = new Vector3d();
            n.normalize();
            // Near-level planes (|n.z| > 0.999) take the x axis; otherwise (-n.y, n.x, 0) is
            // horizontal and perpendicular to n. For normal (0,0,2) and origin (0,0,3): n =
            // (0,0,1), u = (1,0,0), v = (0,1,0) and off = 3.
            Vector3d u = Math.abs(n.z) > 0.999 ? new Vector3d(1, 0, 0) : new Vector3d(-n.y, n.x, 0);
            u.normalize();
            v.cross(n, u);
            return new Frame(u, v, n, n.dot(new Vector3d(origin)));
        }

        /** Whether f lies in the plane facing against it. */
        public boolean opposes(Face f) {
            // True when the normals are antiparallel within 0.999 (for unit normals) and the
            // face's first point lies at the plane offset within EPS.
            return f.getNormal().dot(n) < -0.999 && Math.abs(n.dot(new Vector3d(f.getPoints().get(0))) - off) < EPS;
        }

        public Point3d at(double x, double y) {
            Point3d r = new Point3d(n);
            r.scale(off);
            r.scaleAdd(x, u, r);
            r.scaleAdd(y, v, r);
            return r;
        }

        public Area area(Face f) {
            return polygon(f.getPoints().stream().map(p -> new double[] { u.dot(new Vector3d(p)), v.dot(new Vector3d(p)) }).toList());
        }

        public boolean contains(Area a, Tuple3d p) {
            return GeomUtil.contains(a, u.dot(new Vector3d(p)), v.dot(new Vector3d(p)));
        }

        public Face rect(Rectangle2D r) {
            // Corners in the order (min,min), (max,min), (max,max), (min,max), giving a face with
            // normal n.
            return new Face(List.of(at(r.getMinX(), r.getMinY()), at(r.getMaxX(), r.getMinY()), at(r.getMaxX(), r.getMaxY()),
                at(r.getMinX(), r.getMaxY())), n);
        }
    }
}
