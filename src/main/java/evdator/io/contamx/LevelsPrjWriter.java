/*
 * Adds the levels and rooms of the model to the solver project. Each Floor under the LevelRoot
 * becomes a level record with elevation and height in meters; each of its rooms, except ceiling
 * rooms, becomes a zone record pointing at that level.
 */
package evdator.io.contamx;

import java.util.Map;

import org.jscience.physics.units.SI;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.LevelRoot;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.IPrjDataWriter;

/** Writes a level record per level and a zone record per room (ceiling pieces are no zones). */
public class LevelsPrjWriter implements IPrjDataWriter {
    @Override
    public Order getOrder() {
        return Order.NORMAL;
    }

    @Override
    public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData) {
        LevelRoot root = md.getComponentData(LevelRoot.GUID);
        for (Floor floor : root.flatten(Floor.class)) {
            // add numbers the record as its position in the level list, starting at 1.
            PrjData.Level level = prjData.add(prjData.levelList, new PrjData.Level(floor));
            level.name = floor.getName();
            level.elev = floor.getWorkingZ().getValue(SI.METER);
            level.ht = floor.get(Floor.HEIGHT).getValue(SI.METER);
            for (SchematicRoom room : floor.flatten(SchematicRoom.class)) {
                // Ceiling rooms get no zone, so they have no zone number.
                if (room.getType() != ISchematicRoom.Type.CEILING) {
                    PrjData.Zone zone = prjData.add(prjData.zoneList, new PrjData.Zone(room));
                    zone.name = room.getName();
                    // Links the zone to its level through the level's record number.
                    zone.pl = level.nr;
                }
            }
        }
    }
}
