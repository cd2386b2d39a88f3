// Stand-in for the vendor library's IEventRecord: one event batch seen through one class.
package thunderheadeng.util;

import java.util.Collection;

/** The added and removed objects of one class in a batch, and the change keys of its changed objects. */
public interface IEventRecord<T> {
    Collection<T> getAddedObjs();

    Collection<T> getRemovedObjs();

    /** The change keys of the changed objects (each object's keys in the order they were posted). */
    Collection<Object> getChanges();

    default boolean hasAddedObjs() {
        return !getAddedObjs().isEmpty();
    }

    default boolean hasRemovedObjs() {
        return !getRemovedObjs().isEmpty();
    }

    default boolean containsChange(Object key) {
        return getChanges().contains(key);
    }
}
