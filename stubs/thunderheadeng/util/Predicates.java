// Stand-in for the vendor library's Predicates: predicate factories.
package thunderheadeng.util;

import java.util.function.Predicate;

/** Predicate factories. */
public final class Predicates {
    public static <T> Predicate<T> alwaysTrue() {
        return t -> true;
    }
}
