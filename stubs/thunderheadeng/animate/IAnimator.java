// Stand-in for the vendor library's IAnimator: something animated over time.
package thunderheadeng.animate;

import thunderheadeng.util.Pair;

/** Applies the state of a session's time; covers a time range (start, end). */
public interface IAnimator {
    Pair<Double, Double> getTimeRange();

    boolean update(IAnimSession session);
}
