package evdator.feature.comps;

import thunderheadeng.animate.IAnimator;
import thunderheadeng.util.Pair;

/** A feature's animation source: its time range and the change key posted when that range changes. */
public interface IFeatureAnimator extends IAnimator {
    Object ANIMATION_CHANGED = "IFeatureAnimator.ANIMATION_CHANGED";

    Pair<Double, Double> getTimeRange();
}
