package evdator.feature.flowpaths;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.Pair;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.comps.IAppMenuItem;

/** Model menu "Find Shaft": selects the rooms stacked with the selection through floor flow paths, and those paths. */
public class FindShaftOp extends AMerlinOp implements IAppMenuItem {
    private final UIHook d_hook = new UIHook(this, Intl.intl("Find &Shaft"));

    @Override
    public void addMenuItems(GroupedSequence root) {
        root.getNode("model").add(40, d_hook);
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        md.selection.set(findShaft(md));
    }

    /** The selected rooms and the zones of the selected paths, grown through floor flow paths, with those paths. */
    public static Set<Object> findShaft(EvdatorData md) {
        Set<Object> found = new LinkedHashSet<>(md.selection.getSelected(ISchematicRoom.class));
        md.selection.getSelected(FlowPath.class).forEach(fp -> addAll(found, fp.getZones().v1, fp.getZones().v2));
        FlowPathRoot root = md.getComponentData(FlowPathsFeature.GUID);
        for (int n = -1; n != found.size();) {
            n = found.size();
            for (FlowPath fp : root.flatten(FlowPath.class)) {
                Pair<ISchematicRoom, ISchematicRoom> zones = fp.getZones();
                if (fp.isFloorPath() && (found.contains(zones.v1) || found.contains(zones.v2))) addAll(found, fp, zones.v1, zones.v2);
            }
        }
        return found;
    }

    private static void addAll(Set<Object> found, Object... objs) {
        Stream.of(objs).filter(o -> o != FlowPath.AMBIENT_ZONE).forEach(found::add);
    }
}
