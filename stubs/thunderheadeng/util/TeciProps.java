// Stand-in for the vendor library's TeciProps: typed preferences stored as java.util.Properties.
package thunderheadeng.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** Typed preferences; a missing value reads as the prop's default, a loaded string is parsed by the prop's type. */
public class TeciProps {
    private final Map<Object, Object> d_map = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(TypedProp<T> prop) {
        Object v = d_map.get(prop.key);
        if (v == null) return prop.defVal;
        if (v instanceof String s && prop.type != String.class) {
            try {
                v = prop.type.getMethod("valueOf", String.class).invoke(null, s);
            } catch (ReflectiveOperationException e) {
                return prop.defVal;
            }
            d_map.put(prop.key, v);
        }
        return (T) v;
    }

    public <T> void set(TypedProp<T> prop, T value) {
        d_map.put(prop.key, value);
    }

    public boolean getBoolean(TypedProp<Boolean> prop) {
        return get(prop);
    }

    public double getDouble(TypedProp<Double> prop) {
        return get(prop);
    }

    public float getFloat(TypedProp<Float> prop) {
        return get(prop);
    }

    public int getInt(TypedProp<Integer> prop) {
        return get(prop);
    }

    public long getLong(TypedProp<Long> prop) {
        return get(prop);
    }

    public String getString(TypedProp<String> prop) {
        return get(prop);
    }

    /** Reads the values of a properties file (as strings). */
    public void load(File file) throws IOException {
        Properties p = new Properties();
        try (var r = Files.newBufferedReader(file.toPath())) {
            p.load(r);
        }
        d_map.putAll(p);
    }

    /** Writes every non-null value as a string. */
    public void save(File file) throws IOException {
        Properties p = new Properties();
        d_map.forEach((k, v) -> {
            if (v != null) p.setProperty(String.valueOf(k), String.valueOf(v));
        });
        try (var w = Files.newBufferedWriter(file.toPath())) {
            p.store(w, null);
        }
    }
}
