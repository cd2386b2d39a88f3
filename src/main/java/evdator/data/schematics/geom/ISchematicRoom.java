package evdator.data.schematics.geom;

import java.util.Collection;

import javax.vecmath.Point3d;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.util.Pair;

import evdator.data.schematics.Floor;
import evdator.data.schematics.ISchematicObj;

/** A room (zone) or a ceiling piece, spanning its level's height over a plan outline. */
public interface ISchematicRoom extends ISchematicObj {
    /** ROOM is a zone; CEILING is a roof/ceiling piece, not a zone. */
    enum Type {
        ROOM, CEILING
    }

    /** A part of a room. */
    interface IComponent {
    }

    /** A planar piece of a room surface. */
    interface IPatch {
        /** A one-face model of the piece and that face; flag has no effect here. */
        Pair<Model, Face> toNmt(ISchematicRoom room, boolean flag);
    }

    /** A wall of a room. */
    interface IWallComponent extends IPatch, IComponent {
        AABox getBounds(ISchematicRoom room);

        /** The overlaps with coplanar, opposite-facing walls of nearRooms that contain p. */
        Collection<? extends IPatch> subdivide(ISchematicRoom room, Point3d p, Collection<ISchematicRoom> nearRooms);
    }

    <T extends ISchematicObj> Collection<? extends T> getConnections(Class<T> type);

    @Override
    default Collection<? extends ISchematicObj> getConnections() {
        return getConnections(ISchematicObj.class);
    }

    Floor getLevel();

    /** Floor face (normal -z), ceiling face (+z), then one wall face per outline edge. */
    Model getModel();

    Type getType();

    /** p dropped to the floor when its plan position is inside the outline, else null. */
    Point3d getZProjectedLoc(Point3d p);
}
