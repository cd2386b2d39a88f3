// Stand-in for the vendor library's TypedProps: factories of plain TypedProps.
package thunderheadeng.util;

import java.util.Arrays;
import java.util.HashSet;

/** Factories of plain {@link TypedProp}s. */
public final class TypedProps {
    /** A prop whose type is the default value's class. */
    @SuppressWarnings("unchecked")
    public static <T> TypedProp<T> newProp(String key, T defVal, Object... markers) {
        return new TypedProp<>(key, (Class<T>) defVal.getClass(), defVal, new HashSet<>(Arrays.asList(markers)));
    }

    /** A prop of that type without default. */
    @SuppressWarnings("unchecked")
    public static <T> TypedProp<T> newProp(String key, Class<? super T> type) {
        return new TypedProp<>(key, (Class<T>) type, null, new HashSet<>());
    }
}
