// Stand-in for the vendor library's LinkedIdentityHashSet: an insertion-ordered identity set.
package thunderheadeng.util;

import java.util.LinkedHashMap;

/** An {@link IdentityHashSet} iterating in insertion order. */
public class LinkedIdentityHashSet<E> extends IdentityHashSet<E> {
    public LinkedIdentityHashSet() {
        super(new LinkedHashMap<>());
    }
}
