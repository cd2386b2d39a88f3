// Stand-in for the vendor library's Events: the event hub of one data model.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Collects changed/added/removed objects into a batch and dispatches it, when no pause is open, to the
 * early observers, the matching domain observers, then the others. Posts made during dispatch form the next batch.
 */
public class Events {
    private record Reg(IEventObserver obs, Class<?> type, List<Object> keys) {
    }

    private record Rec<T>(Collection<T> getAddedObjs, Collection<T> getRemovedObjs, Collection<Object> getChanges)
            implements IEventRecord<T> {
    }

    private static final class Batch {
        final Map<Object, Set<Object>> changed = new IdentityHashMap<>();
        final Set<Object> added = new LinkedIdentityHashSet<>();
        final Set<Object> removed = new LinkedIdentityHashSet<>();

        boolean isEmpty() {
            return changed.isEmpty() && added.isEmpty() && removed.isEmpty();
        }

        boolean matches(Reg r) {
            return Stream.concat(added.stream(), removed.stream()).anyMatch(r.type::isInstance)
                    || changed.entrySet().stream().anyMatch(e -> r.type.isInstance(e.getKey())
                            && (r.keys.isEmpty() || !Collections.disjoint(r.keys, e.getValue())));
        }
    }

    private final List<IEventObserver> d_early = new ArrayList<>();
    private final List<IEventObserver> d_others = new ArrayList<>();
    private final List<Reg> d_domain = new ArrayList<>();
    private Batch d_pending = new Batch();
    private Batch d_current;
    private int d_pause;

    public void changed(Object obj, Object... changes) {
        Collections.addAll(d_pending.changed.computeIfAbsent(obj, o -> new LinkedHashSet<>()), changes);
        dispatch();
    }

    public void added(Object obj) {
        d_pending.added.add(obj);
        dispatch();
    }

    public void removed(Object obj) {
        d_pending.removed.add(obj);
        dispatch();
    }

    public void pauseUpdates() {
        d_pause++;
    }

    public void resumeUpdates() {
        d_pause--;
        dispatch();
    }

    public void addObserver(IEventObserver obs, boolean early) {
        (early ? d_early : d_others).add(obs);
    }

    public void removeObserver(IEventObserver obs) {
        d_early.remove(obs);
        d_others.remove(obs);
    }

    /** Observes batches with an object of that type added, removed, or changed with one of the keys (any when none); the flags are not used. */
    public void addObserverInDomain(IEventObserver obs, Class<?> type, boolean flag1, boolean flag2, Object... keys) {
        d_domain.add(new Reg(obs, type, Arrays.asList(keys)));
    }

    public void removeObserverInDomain(IEventObserver obs) {
        d_domain.removeIf(r -> r.obs == obs);
    }

    /** The batch being dispatched seen through that class (empty outside dispatch). */
    public <T> IEventRecord<T> getEvents(Class<T> type) {
        Batch b = d_current != null ? d_current : new Batch();
        Set<Object> keys = new LinkedHashSet<>();
        filter(b.changed.keySet(), type).forEach(o -> keys.addAll(b.changed.get(o)));
        return new Rec<>(filter(b.added, type), filter(b.removed, type), keys);
    }

    /** Whether the batch being dispatched has that change of that object. */
    public boolean isChanged(Object obj, Object key) {
        return d_current != null && d_current.changed.getOrDefault(obj, Set.of()).contains(key);
    }

    private static <T> List<T> filter(Collection<Object> objs, Class<T> type) {
        return objs.stream().filter(type::isInstance).map(type::cast).toList();
    }

    private void dispatch() {
        while (d_pause == 0 && d_current == null && !d_pending.isEmpty()) {
            d_current = d_pending;
            d_pending = new Batch();
            try {
                Set<IEventObserver> obs = new LinkedIdentityHashSet<>();
                obs.addAll(d_early);
                for (Reg r : d_domain) {
                    if (d_current.matches(r)) obs.add(r.obs);
                }
                obs.addAll(d_others);
                obs.forEach(o -> o.update(this));
            } finally {
                d_current = null;
            }
        }
    }
}
