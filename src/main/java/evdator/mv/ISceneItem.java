package evdator.mv;

import java.util.Collection;

import thunderheadeng.scene3d.geom.DisplayGeom;

import evdator.data.EvdatorData;
import evdator.mv.displays.MerlinDispProps;

/** A feature component that hands the model view the display geometry of its visible objects. */
public interface ISceneItem {
    Collection<DisplayGeom> getDisplayGeoms(EvdatorData md, MerlinDispProps dispProps);
}
