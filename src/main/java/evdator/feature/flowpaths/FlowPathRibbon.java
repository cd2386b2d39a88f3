/*
 * Provides the selection ribbon for flow paths. Its single hook, labelled Reverse Direction,
 * triggers run, which inverts the boolean DIRECTION of every selected flow path, so running it
 * twice restores each path's direction.
 */
package evdator.feature.flowpaths;

import java.util.List;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.comps.ISelectionRibbon;

/** Ribbon of flow path selections: "Reverse Direction" toggles DIRECTION of the selected paths. */
public class FlowPathRibbon extends AMerlinOp implements ISelectionRibbon {
    private final List<UIHook> d_hooks = List.of(new UIHook(this, Intl.intl("&Reverse Direction")));

    @Override
    public Class<?> getType() {
        // Ties this ribbon to selections of FlowPath objects.
        return FlowPath.class;
    }

    @Override
    public List<UIHook> getHooks() {
        return d_hooks;
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        for (FlowPath fp : md.selection.getSelected(FlowPath.class)) {
            // Each path is flipped on its own, so a mixed selection stays mixed.
            fp.set(FlowPath.DIRECTION, !fp.get(FlowPath.DIRECTION));
        }
    }
}
