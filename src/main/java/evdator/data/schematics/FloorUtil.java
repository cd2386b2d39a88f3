/*
 * Finds a room's level by asking the room itself; the data argument goes unused.
 */
package evdator.data.schematics;

import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;

/** Level lookups. */
public final class FloorUtil {
    private FloorUtil() {
    }

    public static Floor getFloor(EvdatorData md, ISchematicRoom room) {
        return room.getLevel();
    }
}
