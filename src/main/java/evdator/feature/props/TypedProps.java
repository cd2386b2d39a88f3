/*
 * Builds TypedProp descriptors fluently and hands them to a PropertyDefs for storage. A build
 * overload creates a Builder and calls init with the key, the value class and the default. Each
 * chained call returns the concrete builder type. An attrStoreAs call then turns the settings into
 * a prop with attrToProp and passes it to PropertyDefs.store, whose PropBuilder continues the
 * chain.
 */
package evdator.feature.props;

import java.util.HashSet;
import java.util.Set;

import thunderheadeng.util.TypedProp;

/** Builders of typed props that register themselves with an owner's {@link PropertyDefs}. */
public class TypedProps {
    /** BuilderT is the concrete builder type, so chained calls keep returning it. */
    @SuppressWarnings("unchecked")
    public static class TBuilder<T, PropT extends TypedProp<T>, BuilderT extends TBuilder<T, PropT, BuilderT>> {
        protected Object key;
        protected Class<T> type;
        protected T defVal;
        protected Set<Object> markers = new HashSet<>();

        /**
         * Must run before attrToProp, which would otherwise build a prop with a null key and type;
         * every build overload calls it first.
         */
        protected BuilderT init(Object key, Class<T> clazz, T defaultVal) {
            this.key = key;
            type = clazz;
            defVal = defaultVal;
            return (BuilderT) this;
        }

        public PropT attrToProp() {
            return (PropT) new TypedProp<>(key, type, defVal, markers);
        }

        public <ObjT> PropertyDefs.PropBuilder<ObjT, T, PropT> attrStoreAsPlainOldData(PropertyDefs<ObjT> defs) {
            return defs.store(attrToProp(), false);
        }

        /**
         * Only this variant passes true to store; the other three store methods pass false.
         */
        public <ObjT> PropertyDefs.PropBuilder<ObjT, T, PropT> attrStoreAsTopology(PropertyDefs<ObjT> defs) {
            return defs.store(attrToProp(), true);
        }

        public <ObjT> PropertyDefs.PropBuilder<ObjT, T, PropT> attrStoreAsReadOnly(PropertyDefs<ObjT> defs) {
            return defs.store(attrToProp(), false);
        }

        public <ObjT> PropertyDefs.PropBuilder<ObjT, T, PropT> attrStoreAsWrapper(PropertyDefs<ObjT> defs) {
            return defs.store(attrToProp(), false);
        }
    }

    /** Builder of plain TypedProps. */
    public static class Builder<T> extends TBuilder<T, TypedProp<T>, Builder<T>> {}

    public static <T> Builder<T> build(Object key, Class<T> clazz) {
        return build(key, clazz, null);
    }

    public static <T> Builder<T> build(Object key, Class<T> clazz, T defaultVal) {
        return new Builder<T>().init(key, clazz, defaultVal);
    }

    /** The value class is taken from the default. */
    @SuppressWarnings("unchecked")
    public static <T> Builder<T> build(Object key, T defaultVal) {
        // defaultVal must be non-null, since its runtime class becomes the value type; a default
        // of ArrayList gives ArrayList, not List.
        return build(key, (Class<T>) defaultVal.getClass(), defaultVal);
    }

    /**
     * Takes a raw Class so generic value types such as Set<Tag> can use Set.class.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> Builder<T> buildGeneric(Object key, Class clazz, T defaultVal) {
        return build(key, (Class<T>) clazz, defaultVal);
    }
}
