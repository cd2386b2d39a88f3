// Stand-in for the vendor library's CachedValue: a value computed once.
package thunderheadeng.util;

import java.util.function.Supplier;

/** Computes its value on the first get and keeps it. */
public class CachedValue<T> {
    private T d_value;
    private boolean d_done;

    public synchronized T get(Supplier<T> compute) {
        if (!d_done) {
            d_value = compute.get();
            d_done = true;
        }
        return d_value;
    }
}
