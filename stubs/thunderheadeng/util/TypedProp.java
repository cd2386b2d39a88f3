// Stand-in for the vendor library's TypedProp: a typed property key with a default value.
package thunderheadeng.util;

import java.util.Set;

/** A typed property key; equality is identity. */
public class TypedProp<T> {
    public final Object key;
    public final Class<T> type;
    public final T defVal;
    public final Set<Object> markers;

    public TypedProp(Object key, Class<T> type, T defVal, Set<Object> markers) {
        this.key = key;
        this.type = type;
        this.defVal = defVal;
        this.markers = markers;
    }

    @Override
    public String toString() {
        return String.valueOf(key);
    }
}
