package evdator.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evdator.data.Composite;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;

/** Reads a .vnts stream: an int version, the component data map, then the topology section. */
public class EvdatorOIS extends ObjectInputStream {
    private final int d_version;

    /** Objects changed by each update step, by version number. */
    public static class ChangeTracker {
        public final Map<Integer, Set<IMerlinObj>> changeObjs = new LinkedHashMap<>();
    }

    /** Answers questions raised by update steps. */
    public interface DecisionMaker {}

    public EvdatorOIS(InputStream in) throws IOException {
        super(in);
        d_version = readInt();
    }

    public static int getVersion(ObjectInputStream ois) {
        return ((EvdatorOIS) ois).d_version;
    }

    public static boolean isPrior(ObjectInputStream ois, EvdatorIO.Version v) {
        return getVersion(ois) < v.num;
    }

    /** Reads the component map, then each object's topology values (map order, composites depth first). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> readModel() throws IOException, ClassNotFoundException {
        Map<String, Object> comps = (Map<String, Object>) readObject();
        for (Object c : comps.values()) {
            List<Object> objs = new ArrayList<>(List.of(c));
            if (c instanceof Composite<?> k)
                objs.addAll(k.flatten(Object.class));
            for (Object o : objs)
                if (o instanceof NamedMerlinObj n)
                    n.readTopology(this);
        }
        return comps;
    }
}
