// Stand-in for the vendor library's Filters: filter factories.
package thunderheadeng.util;

import java.util.Arrays;
import java.util.function.Predicate;

/** Filter factories. */
public final class Filters {
    /** Accepts everything except the given items. */
    public static Predicate<Object> reject(Object... rejected) {
        return o -> !Arrays.asList(rejected).contains(o);
    }
}
