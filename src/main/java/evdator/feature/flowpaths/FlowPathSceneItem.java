/*
 * Feeds the model view: it flattens the flow-path root to its FlowPath objects, drops the hidden
 * ones and asks each for its geometry under the given display properties.
 */
package evdator.feature.flowpaths;

import java.util.Collection;

import thunderheadeng.scene3d.geom.DisplayGeom;

import evdator.data.EvdatorData;
import evdator.mv.ISceneItem;
import evdator.mv.displays.MerlinDispProps;

/** Hands the model view the display geometry of every visible flow path. */
public class FlowPathSceneItem implements ISceneItem {
    @Override
    public Collection<DisplayGeom> getDisplayGeoms(EvdatorData md, MerlinDispProps dispProps) {
        FlowPathRoot root = md.getComponentData(FlowPathsFeature.GUID);
        // Stream.toList returns an unmodifiable list.
        return root.flatten(FlowPath.class).stream().filter(FlowPath::isVisible).map(fp -> fp.getDisplayGeom(dispProps)).toList();
    }
}
