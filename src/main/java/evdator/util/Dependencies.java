package evdator.util;

import java.util.function.Predicate;
import java.util.stream.Stream;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepCallback;
import thunderheadeng.util.TypedProp;

import evdator.data.EvdatorData;

/** Helpers for dependency callbacks. */
public final class Dependencies {
    private Dependencies() {}

    /** A dependency whose target is the prop's value itself. */
    public static <V> DepCallback<EvdatorData, V, V> newDependencyAsValue(TypedProp<V> prop, DLink link, Class<V> type, Predicate<? super V> filter) {
        return new DepCallback<>(link, type, (vd, src, val) -> Stream.of(val), filter, null);
    }
}
