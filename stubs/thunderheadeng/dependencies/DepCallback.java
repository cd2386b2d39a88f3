// Stand-in for the vendor library's DepCallback: how a prop value depends on other objects.
package thunderheadeng.dependencies;

import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;

import thunderheadeng.util.TriConsumer;
import thunderheadeng.util.TriFunction;

/** Dependency of a prop value V (of an object in domain D) on targets of type T. */
public class DepCallback<D, V, T> {
    public final DLink link;
    public final Class<T> targetType;
    /** (domain, owner, value) → the targets the value refers to. */
    public final TriFunction<D, Object, V, Stream<? extends T>> targetsOf;
    public final Predicate<? super T> filter;
    /** How to replace a removed target; null when none. */
    public final ReplaceDep<D, V, T> replace;

    public DepCallback(DLink link, Class<T> targetType, TriFunction<D, Object, V, Stream<? extends T>> targetsOf,
            Predicate<? super T> filter, ReplaceDep<D, V, T> replace) {
        this.link = link;
        this.targetType = targetType;
        this.targetsOf = targetsOf;
        this.filter = filter;
        this.replace = replace;
    }

    /** (domain, owner, value, old target, new target) → the new value. */
    public interface Replacer<D, V, T> {
        V apply(D domain, Object owner, V value, T oldTarget, T newTarget);
    }

    /** Reads the value, prepares (undo) for the old target, writes the new value, computes the replacement. */
    public static class ReplaceDep<D, V, T> {
        public final BiFunction<D, Object, V> getValue;
        public final TriConsumer<D, Object, T> beforeReplace;
        public final TriConsumer<D, Object, V> setValue;
        public final Replacer<D, V, T> replacement;

        public ReplaceDep(BiFunction<D, Object, V> getValue, TriConsumer<D, Object, T> beforeReplace,
                TriConsumer<D, Object, V> setValue, Replacer<D, V, T> replacement) {
            this.getValue = getValue;
            this.beforeReplace = beforeReplace;
            this.setValue = setValue;
            this.replacement = replacement;
        }
    }
}
