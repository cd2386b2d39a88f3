/*
 * Holds the property definitions of one type as a chain: each level keeps PropBuilders registered
 * by store, and each level has a parent that lookups fall back to. all() lists parent definitions
 * first. get and set run a prop through its custom getter or setter, or else through the
 * persistent or transient PropertySet that the builder's topology flag selects via Storage. A
 * write records an undo entry first, then reports the prop and every derived prop whose getter
 * depends on it, directly or through other derived props. A prop defined at no level acts as a
 * plain persistent prop of this level.
 */
package evdator.feature.props;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import thunderheadeng.dependencies.DepCallback;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TriConsumer;
import thunderheadeng.util.TypedProp;

import evdator.data.EvdatorData;
import evdator.data.NamedMerlinObj;

/** Property definitions of one owner type; lookups fall back to the parent defs. */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PropertyDefs<ObjT> {
    /** Access to an owner's persistent and transient property sets and their re-initializer. */
    public static class Storage {
        /**
         * d_props is the persistent set and d_transient the set used for topology props; d_init
         * re-initializes an owner's sets.
         */
        final Function<Object, PropertySet> d_props, d_transient;
        final Consumer<Object> d_init;

        public Storage(Function<Object, PropertySet> props, Function<Object, PropertySet> transientProps, Consumer<Object> init) {
            d_props = props;
            d_transient = transientProps;
            d_init = init;
        }

        /**
         * The source sets are taken before dst is re-initialized and then copied over with putAll.
         * Entries that init leaves in dst and that are not in src survive the copy.
         */
        void copy(Object src, Object dst) {
            PropertySet p = d_props.apply(src), t = d_transient.apply(src);
            d_init.accept(dst);
            d_props.apply(dst).getMap().putAll(p.getMap());
            d_transient.apply(dst).getMap().putAll(t.getMap());
        }
    }

    /** Definition of one prop; a prop with a getter is read-only or a wrapper. */
    public static class PropBuilder<ObjT, T, PropT extends TypedProp<T>> {
        final PropertyDefs<?> d_defs;
        final PropT d_prop;
        /**
         * True puts the prop in the transient set and includes it in readTopology.
         */
        final boolean d_topology;
        Function<Object, Object> d_getter;
        /**
         * d_deps are the props whose change is also reported as a change of this derived prop;
         * d_undo are the props whose old values recordUndo saves for it.
         */
        TypedProp<?>[] d_deps = {}, d_undo = {};
        /**
         * d_fire, when set, replaces the change event for the prop itself after a plain set.
         */
        BiConsumer<Object, Object> d_setter, d_fire;
        DepCallback<?, ?, ?> d_dep;
        BiPredicate<Object, Object> d_eq;

        PropBuilder(PropertyDefs<?> defs, PropT prop, boolean topology) {
            d_defs = defs;
            d_prop = prop;
            d_topology = topology;
        }

        public PropT attrFinish() {
            return d_prop;
        }

        /**
         * For example, FlowElement's EXPONENT depends on STORED_EXPONENT and POWERLAW_MODEL, so
         * report adds EXPONENT when either one changes.
         */
        public PropBuilder<ObjT, T, PropT> attrGetter(Function<ObjT, T> getter, TypedProp<?>... dependsOn) {
            d_getter = (Function) getter;
            d_deps = dependsOn;
            return this;
        }

        public PropBuilder<ObjT, T, PropT> attrSetter(BiConsumer<ObjT, T> setter) {
            d_setter = (BiConsumer) setter;
            return this;
        }

        /**
         * This variant receives the prop itself as its first argument.
         */
        public PropBuilder<ObjT, T, PropT> attrSetter(TriConsumer<? super PropT, ? super ObjT, ? super T> setter) {
            d_setter = (o, v) -> ((TriConsumer) setter).accept(d_prop, o, v);
            return this;
        }

        public PropBuilder<ObjT, T, PropT> attrUndoPropRestore(TypedProp<?>... props) {
            d_undo = props;
            return this;
        }

        /**
         * The callback is built at once from d_prop, which the constructor has already set.
         */
        public PropBuilder<ObjT, T, PropT> attrDependency(Function<? super PropT, ? extends DepCallback<?, T, ?>> dep) {
            d_dep = dep.apply(d_prop);
            return this;
        }

        public PropBuilder<ObjT, T, PropT> attrFireEvents(BiConsumer<? super PropT, ? super ObjT> fire) {
            d_fire = (BiConsumer) fire;
            return this;
        }

        /** Equality used by isMatch and paste; null means Objects.equals. */
        public PropBuilder<ObjT, T, PropT> attrSurrogateEquals(BiPredicate<? super T, ? super T> equality) {
            d_eq = (BiPredicate) equality;
            return this;
        }
    }

    private final Storage d_storage;
    private final PropertyDefs<?> d_parent;
    private final Map<TypedProp<?>, PropBuilder<?, ?, ?>> d_defs = new LinkedHashMap<>();
    private final Map<Class<?>, Consumer> d_defaults = new LinkedHashMap<>();

    public PropertyDefs(Storage storage, PropertyDefs<? super ObjT> parent) {
        d_storage = storage;
        d_parent = parent;
    }

    public PropertyDefs(PropertyDefs<? super ObjT> parent) {
        this(parent.d_storage, parent);
    }

    /** Applies defaults to each later prop whose value type fits. */
    public <V, S extends ObjT> PropertyDefs<S> attrDefaults(Class<V> valueType, Consumer<PropBuilder<ObjT, V, TypedProp<V>>> defaults) {
        // Applies only to props stored after this call, so it must come before them. Defaults are
        // keyed by value type, so a second call with the same type replaces the first. The
        // returned cast is unchecked.
        d_defaults.put(valueType, defaults);
        return (PropertyDefs<S>) this;
    }

    public <T, PropT extends TypedProp<T>> PropBuilder<ObjT, T, PropT> storeAsPlainOldData(PropT prop) {
        return store(prop, false);
    }

    <T, PropT extends TypedProp<T>> PropBuilder<ObjT, T, PropT> store(PropT prop, boolean topology) {
        // A second store of the same prop at this level replaces its definition. Defaults run in
        // the order they were added and match by isAssignableFrom: defaults for Number also apply
        // to a Double prop.
        PropBuilder<ObjT, T, PropT> b = new PropBuilder<>(this, prop, topology);
        d_defs.put(prop, b);
        d_defaults.forEach((type, fn) -> {
            if (type.isAssignableFrom(prop.type))
                fn.accept(b);
        });
        return b;
    }

    public boolean has(TypedProp<?> prop) {
        return lookup(prop) != null;
    }

    /** The prop's definition; VISIBILITY falls back to the prop marked VISIBILITY_MARKER. */
    private PropBuilder lookup(TypedProp<?> prop) {
        // The nearest level wins, so a child's definition hides the parent's.
        for (PropertyDefs<?> d = this; d != null; d = d.d_parent)
            if (d.d_defs.containsKey(prop))
                return d.d_defs.get(prop);
        // Scans all(), parents first, and returns the first definition carrying the marker.
        if (prop == EvdatorData.VISIBILITY)
            for (PropBuilder<?, ?, ?> b : all())
                if (b.d_prop.markers.contains(EvdatorData.VISIBILITY_MARKER))
                    return b;
        return null;
    }

    /** An undefined prop acts as a plain one. */
    private PropBuilder find(TypedProp<?> prop) {
        PropBuilder b = lookup(prop);
        return b != null ? b : new PropBuilder<>(this, prop, false);
    }

    private List<PropBuilder<?, ?, ?>> all() {
        // Each call builds a new list, parents first and then this level in registration order.
        List<PropBuilder<?, ?, ?>> res = d_parent == null ? new ArrayList<>() : d_parent.all();
        res.addAll(d_defs.values());
        return res;
    }

    public List<TypedProp<?>> getProps() {
        List<TypedProp<?>> res = new ArrayList<>();
        all().forEach(b -> res.add(b.d_prop));
        return res;
    }

    private PropertySet setOf(Object o, PropBuilder b) {
        // Uses the storage of the level that defined the builder, not this one.
        Storage s = b.d_defs.d_storage;
        return (b.d_topology ? s.d_transient : s.d_props).apply(o);
    }

    public <T> T get(NamedMerlinObj o, TypedProp<T> prop) {
        PropBuilder b = find(prop);
        // A getter bypasses storage entirely, so a derived prop has no stored value of its own.
        return (T) (b.d_getter != null ? b.d_getter.apply(o) : setOf(o, b).get(b.d_prop));
    }

    public <T> void set(NamedMerlinObj o, TypedProp<T> prop, T value) {
        PropBuilder b = find(prop);
        // With a custom setter, only the undo is handled here; for a derived prop that means
        // saving its undo props. Events and update pausing are left to the setter.
        if (b.d_setter != null) {
            recordUndo(o, prop);
            b.d_setter.accept(o, value);
            return;
        }
        o.pauseUpdates();
        // With a fire handler the prop's own event is suppressed, but derived props that depend on
        // it are still reported.
        write(o, b, value, b.d_fire == null);
        if (b.d_fire != null)
            b.d_fire.accept(b.d_prop, o);
        o.resumeUpdates();
    }

    /** Writes the set and reports the change, without a custom event handler. */
    public <T> void setToPropertySet(NamedMerlinObj o, TypedProp<T> prop, T value) {
        // Unlike set, this does not pause updates and ignores both the custom setter and the fire
        // handler.
        write(o, find(prop), value, true);
    }

    private void write(NamedMerlinObj o, PropBuilder b, Object value, boolean reportSelf) {
        recordUndo(o, b.d_prop);
        setOf(o, b).set(b.d_prop, value);
        report(o, b.d_prop, reportSelf);
    }

    private void report(NamedMerlinObj o, TypedProp<?> p, boolean reportSelf) {
        List<Object> changed = new ArrayList<>(List.of(p));
        List<PropBuilder<?, ?, ?>> all = all();
        // changed grows during the loop, so the index loop follows chains: a POWERLAW_MODEL change
        // adds EXPONENT, then any prop depending on EXPONENT. The contains check stops cycles and
        // duplicates.
        for (int i = 0; i < changed.size(); i++)
            for (PropBuilder<?, ?, ?> b : all)
                if (b.d_getter != null && !changed.contains(b.d_prop) && Arrays.asList(b.d_deps).contains(changed.get(i)))
                    changed.add(b.d_prop);
        // Without reportSelf, only the derived props are reported.
        List<Object> evts = reportSelf ? changed : changed.subList(1, changed.size());
        // No event is fired when nothing is left to report.
        if (!evts.isEmpty())
            o.changedEvt(evts.toArray());
    }

    /** Records an undo entry restoring the stored value (for a derived prop: of its undo props). */
    public void recordUndo(NamedMerlinObj o, TypedProp<?> prop) {
        PropBuilder b = find(prop);
        EvdatorData md = (EvdatorData) o.getDomain();
        // A derived prop saves its undo props instead; with none listed, nothing is recorded. An
        // owner without a domain records nothing either.
        if (b.d_getter != null)
            for (TypedProp<?> u : b.d_undo)
                recordUndo(o, u);
        else if (md != null) {
            PropertySet s = setOf(o, b);
            // Keeping defined apart from the value lets undo remove a prop that was absent rather
            // than store null.
            boolean defined = s.isDefined(b.d_prop);
            Object old = s.get(b.d_prop);
            md.addUndoEntry(() -> {
                if (defined)
                    setOf(o, b).set(b.d_prop, old);
                else
                    setOf(o, b).remove(b.d_prop);
                // Undo reports too, so derived props refresh after the restore.
                report(o, b.d_prop, true);
            });
        }
    }

    public void readTopology(NamedMerlinObj o, ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads one object per topology prop in all() order, parents first, so the stream must
        // have been written in the same order.
        for (PropBuilder b : all())
            if (b.d_topology)
                setOf(o, b).set(b.d_prop, in.readObject());
    }

    /** Compares the props accepted by the filter by their surrogate equality. */
    public boolean isMatch(NamedMerlinObj a, NamedMerlinObj b, Predicate<? super TypedProp<?>> filter) {
        for (PropBuilder<?, ?, ?> d : all()) {
            if (!filter.test(d.d_prop))
                continue;
            // Compares through get, so derived props are compared by their computed values.
            Object x = get(a, d.d_prop), y = get(b, d.d_prop);
            if (!(d.d_eq == null ? Objects.equals(x, y) : d.d_eq.test(x, y)))
                return false;
        }
        return true;
    }

    public void forEachDependency(BiConsumer<TypedProp<?>, DepCallback> action) {
        for (PropBuilder<?, ?, ?> b : all())
            if (b.d_dep != null)
                action.accept(b.d_prop, b.d_dep);
    }

    public void copyStorage(Object src, Object dst) {
        // A child built with the one-argument constructor shares its parent's Storage, so the same
        // copy runs once per such level.
        for (PropertyDefs<?> d = this; d != null; d = d.d_parent)
            d.d_storage.copy(src, dst);
    }
}
