// Stand-in for the vendor library's IFrameSrc: frames by time.
package thunderheadeng.animate;

import thunderheadeng.util.Pair;

/** Frames by time. */
public interface IFrameSrc<F> {
    /** The frames around the time and the blend factor between them. */
    InterpInfo<F> getFrames(double time);

    /** (first, last) frame time; (+inf, -inf) when empty. */
    Pair<Double, Double> getTimeRange();
}
