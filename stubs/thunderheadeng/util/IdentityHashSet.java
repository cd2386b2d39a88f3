// Stand-in for the vendor library's IdentityHashSet: a set comparing elements by identity.
package thunderheadeng.util;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A set whose elements are compared with {@code ==}. */
public class IdentityHashSet<E> extends AbstractSet<E> {
    record Id(Object o) {
        @Override
        public boolean equals(Object x) {
            return x instanceof Id i && i.o == o;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(o);
        }
    }

    private final Map<Id, E> d_map;

    public IdentityHashSet() {
        this(new HashMap<>());
    }

    IdentityHashSet(Map<Id, E> map) {
        d_map = map;
    }

    @Override
    public boolean add(E e) {
        Id id = new Id(e);
        return !d_map.containsKey(id) && d_map.put(id, e) == null;
    }

    @Override
    public boolean contains(Object o) {
        return d_map.containsKey(new Id(o));
    }

    @Override
    public boolean remove(Object o) {
        return d_map.keySet().remove(new Id(o));
    }

    @Override
    public Iterator<E> iterator() {
        return d_map.values().iterator();
    }

    @Override
    public int size() {
        return d_map.size();
    }
}
