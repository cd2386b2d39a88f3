/*
 * Base for named model objects. Values live in two property sets, one serialized and one
 * transient, reached through the PropertyDefs that getPropertyDefs returns and that subclasses may
 * replace. An object is detached until a Composite or setComponentData adds it to a data model;
 * while attached it raises change events and pauses updates through that model, and while detached
 * those calls do nothing. Composite and EvdatorData maintain the parent and domain links, and
 * clone yields a detached copy.
 */
package evdator.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.function.Predicate;

import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.feature.props.DisplayProp;
import evdator.feature.props.DisplayProps;
import evdator.feature.props.PropertyDefs;

/** Named model object with typed properties, undo, change events and membership of a data model. */
public abstract class NamedMerlinObj implements IMerlinObj, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * The storage gives PropertyDefs access to the persistent and the transient set, plus a third
     * function that replaces both with empty sets.
     */
    public static final PropertyDefs<NamedMerlinObj> PROP_TYPES = new PropertyDefs<>(new PropertyDefs.Storage(
            obj -> ((NamedMerlinObj) obj).d_properties,
            obj -> ((NamedMerlinObj) obj).d_transientProps,
            obj -> {
                ((NamedMerlinObj) obj).d_properties = new PropertySet();
                ((NamedMerlinObj) obj).d_transientProps = new PropertySet();
            }), null);

    /**
     * Stored as plain old data in the persistent set, with an empty-string default; getName and
     * toString read it.
     */
    public static final DisplayProp<String> NAME = DisplayProps.build("NamedMerlinObj.NAME", "", Intl.intl("Name"), Intl.intl("Name of the object."))
            .attrStoreAsPlainOldData(PROP_TYPES)
            .attrFinish();

    private PropertySet d_properties = new PropertySet();
    private transient PropertySet d_transientProps = new PropertySet();
    /**
     * Package-private so Composite can set it on insert and clear it on remove.
     */
    Composite<?> d_parent;
    /**
     * Transient, so a deserialized object starts detached until it is added to a model again.
     */
    private transient EvdatorData d_domain;

    public NamedMerlinObj(String name) {
        set(NAME, name);
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
        is.defaultReadObject();
        // The transient set is not serialized and would be null after reading, so a fresh empty
        // one replaces it.
        d_transientProps = new PropertySet();
    }

    /**
     * A subclass returning its own defs changes how every get, set, undo record, match and copy
     * below behaves.
     */
    protected PropertyDefs<? extends NamedMerlinObj> getPropertyDefs() {
        return PROP_TYPES;
    }

    public <T> T get(TypedProp<T> prop) {
        return getPropertyDefs().get(this, prop);
    }

    public <T> void set(TypedProp<T> prop, T value) {
        getPropertyDefs().set(this, prop, value);
    }

    protected <T> void setToPropertySet(TypedProp<T> prop, T value) {
        getPropertyDefs().setToPropertySet(this, prop, value);
    }

    public void insertUndoEntry_propRestore(TypedProp<?> prop) {
        getPropertyDefs().recordUndo(this, prop);
    }

    public List<TypedProp<?>> getProps() {
        return getPropertyDefs().getProps();
    }

    public String getName() {
        return get(NAME);
    }

    public void setName(String name) {
        set(NAME, name);
    }

    public boolean isMatch(NamedMerlinObj other, Predicate<? super TypedProp<?>> filter) {
        return getPropertyDefs().isMatch(this, other, filter);
    }

    public Composite<?> getParent() {
        return d_parent;
    }

    public Object getDomain() {
        return d_domain;
    }

    protected void addToDomain(EvdatorData domain, IMerlinObj parent) {
        // The domain is recorded before joining, so the object already reports it when join fires
        // the added event.
        d_domain = domain;
        domain.join(this);
    }

    protected void removeFromDomain(EvdatorData domain, IMerlinObj parent) {
        // The object leaves while its domain is still set, and only then is the link cleared.
        domain.leave(this);
        d_domain = null;
    }

    public void changedEvt(Object... changes) {
        // Detached objects raise no events.
        if (d_domain != null)
            d_domain.getEvents().changed(this, changes);
    }

    public void pauseUpdates() {
        if (d_domain != null)
            d_domain.pauseUpdates();
    }

    public void resumeUpdates() {
        if (d_domain != null)
            d_domain.resumeUpdates();
    }

    public void readTopology(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        getPropertyDefs().readTopology(this, ois);
    }

    /** A detached copy with its own property sets and no parent. */
    @Override
    public NamedMerlinObj clone() {
        try {
            // Object.clone copies every field, including the parent and domain links and the
            // references to the property sets, so each of them is reset below.
            NamedMerlinObj c = (NamedMerlinObj) super.clone();
            c.d_parent = null;
            c.d_domain = null;
            getPropertyDefs().copyStorage(this, c);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
