package evdator.data.schematics.geom;

import java.awt.Color;
import java.util.function.BiConsumer;

/** An object that tints components of rooms (e.g. the walls it connects to). */
public interface ISchematicRoomColorSrc {
    void getRoomColors(ISchematicRoom room, BiConsumer<ISchematicRoom.IComponent, Color> compColor);
}
