package evdator.data.schematics;

import java.util.Collection;

import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;

import evdator.data.IMerlinObj;

/** A model object placed in space that can connect to rooms (by default: no geometry, no own connections). */
public interface ISchematicObj extends IMerlinObj {
    default void setGeom(IGeomNode geom) {
    }

    default IGeomNode getGeom() {
        return GeomNodeUtil.newNode(EmptyGeom.INSTANCE);
    }

    default DisplayGeom getDisplayGeom(IDisplayProps props) {
        return DisplayGeom.EMPTY;
    }

    boolean isVisible();

    void setVisible(boolean visible);

    /** The objects this one is connected to. */
    Collection<? extends ISchematicObj> getConnections();

    default boolean hasOpenSpots(Class<? extends ISchematicObj> type) {
        return true;
    }

    default void disconnectFrom(ISchematicObj conn) {
    }

    default void connectTo(ISchematicObj conn) {
    }

    /** Recomputes the connections from the geometry; true when something changed. */
    default boolean updateTopo() {
        return false;
    }
}
