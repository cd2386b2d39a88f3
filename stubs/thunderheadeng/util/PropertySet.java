// Stand-in for the vendor library's PropertySet: a serializable map of prop values.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Prop values keyed by {@code prop.key}; an undefined prop reads as its default. */
public class PropertySet implements Serializable {
    private final Map<Object, Object> d_map = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(TypedProp<T> prop) {
        return d_map.containsKey(prop.key) ? (T) d_map.get(prop.key) : prop.defVal;
    }

    public <T> void set(TypedProp<T> prop, T value) {
        d_map.put(prop.key, value);
    }

    public boolean isDefined(TypedProp<?> prop) {
        return d_map.containsKey(prop.key);
    }

    public void remove(TypedProp<?> prop) {
        d_map.remove(prop.key);
    }

    /** Stores the value unless it equals the default. */
    public <T> void setIfNotDefault(TypedProp<T> prop, T value) {
        if (!Objects.equals(value, prop.defVal)) set(prop, value);
    }

    public Map<Object, Object> getMap() {
        return d_map;
    }
}
