// Stand-in for the vendor library's DefaultFrameSrc: frames kept by time.
package thunderheadeng.animate;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

import thunderheadeng.util.Pair;

/** Frames kept by time; lookups blend the two around a time, clamped at the ends. */
public class DefaultFrameSrc<F> implements IFrameSrc<F> {
    private final TreeMap<Double, F> d_frames = new TreeMap<>();

    /** Creates or updates the frame at that time: fn gets the time and the old frame (null if none). */
    public void computeFrame(double time, BiFunction<Double, F, F> fn) {
        d_frames.compute(time, fn);
    }

    @Override
    public InterpInfo<F> getFrames(double time) {
        Map.Entry<Double, F> lo = d_frames.floorEntry(time);
        Map.Entry<Double, F> hi = d_frames.ceilingEntry(time);
        if (lo == null) lo = hi;
        if (hi == null) hi = lo;
        if (lo == null) return new InterpInfo<>(null, null, 0);
        double dt = hi.getKey() - lo.getKey();
        return new InterpInfo<>(lo.getValue(), hi.getValue(), dt > 0 ? (time - lo.getKey()) / dt : 0);
    }

    @Override
    public Pair<Double, Double> getTimeRange() {
        return d_frames.isEmpty() ? new Pair<>(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY)
                : new Pair<>(d_frames.firstKey(), d_frames.lastKey());
    }
}
