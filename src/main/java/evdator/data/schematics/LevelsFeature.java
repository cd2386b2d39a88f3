/*
 * Builds the levels feature around one composite data model that stores a fresh LevelRoot under
 * its GUID at tree position 45. It has entry points for the root, for Floor groups and for
 * SchematicRoom objects. The returned Feature bundles only this data model.
 */
package evdator.data.schematics;

import evdator.EntryPointHelper;
import evdator.Intl;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.Feature;
import evdator.feature.comps.DefaultCompositeDataModel;

/** Provides the levels and their rooms. */
public final class LevelsFeature {
    private LevelsFeature() {
    }

    public static Feature create() {
        DefaultCompositeDataModel<LevelRoot, Floor> data = new DefaultCompositeDataModel<>(LevelRoot::new, LevelRoot.GUID, 45);
        data.addEntryPoint(EntryPointHelper.rootEP(LevelRoot.class, null));
        data.addEntryPoint(EntryPointHelper.groupEP(LevelRoot.GUID, Floor.class, null, Intl.intl("Level")));
        data.addEntryPoint(EntryPointHelper.objectEP(LevelRoot.GUID, SchematicRoom.class, null, Intl.intl("Room")));
        return new Feature(data);
    }
}
