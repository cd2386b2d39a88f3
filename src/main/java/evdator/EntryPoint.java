/*
 * Stores, for one model object type, a fixed set of callbacks handed in at construction, and
 * exposes each through a typed method that takes the shared EvdatorData plus the object. Every
 * public method calls exactly one stored function and returns its result; the boolean methods
 * unbox a Boolean, so a callback returning null there throws NullPointerException. Deletion is
 * checked through a callback returning an Exception, where null means the object may be deleted.
 * All fields are final, so an instance does not change after construction.
 */
package evdator;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;

import evdator.data.Composite;
import evdator.data.IMerlinObj;
import evdator.data.INameGenerator;
import evdator.data.EvdatorData;
import evdator.treeview.TVEntryPoint;

/**
 * Each UI objects in the Evdator tree model has an EntryPoint. Each object is expected to
 * provide implementations for each functional interface and a reference to a displayable object.
 *
 */
public class EntryPoint<T> {
    public final Class<T> clazz;
    public final TVEntryPoint<T> tvEntryPoint;
    private final Getter<T, T> getConflict;
    private final Action<T, Boolean, Object> delete;
    /**
     * Returns null when deletion is allowed, otherwise the exception giving the reason;
     * testDelete, canDelete and getDeletionErr all read this one callback.
     */
    private final Getter<T, Exception> canDelete;
    private final Getter<T, Boolean> isAutoDeleteGroup;
    private final Getter<T, Boolean> isDelUndoable;
    private final Getter<T, Boolean> isVisible;
    private final Setter<T, Boolean> setVisible;
    /**
     * Takes only the data model and no object, so getRootComposite is the one query that does not
     * need an instance of T.
     */
    private final Supplier<T, Composite<? extends IMerlinObj>> getRootComposite;
    private final Getter<T, INameGenerator> getNameGenerator;
    private final Getter<T, String> typeString;
    private final Getter<T, String> categoryName;
    private final Getter<T, Class<? super T>> getDomainRequiredType;
    private final Getter<T, Boolean> isIndexed;
    private final Getter<T, Predicate<String>> getNameFormat;
    private final Getter<T, INameGroup> getUniqueNameGroup;
    private final Getter<T, Boolean> isMovable;
    private final Getter<T, Boolean> showInReferencingLists;

    public interface INameGroup {
        public Collection<?> getSharedNameGroupObjs(EvdatorData md);
    }

    /**
     * Marker with no methods; gives the four callback shapes below a common supertype
     * parameterised on the object type.
     */
    public interface Func<T> { }

    public interface Getter<T, ReturnT> extends Func<T> {
        public abstract ReturnT get(EvdatorData md, T data);
    }

    public interface Setter<T, ArgT> extends Func<T> {
        public abstract void set(EvdatorData md, T data, ArgT arg);
    }

    /**
     * Unlike Getter, it also receives a Consumer for the same value type, and it still returns a
     * value directly.
     */
    public interface AsyncGetter<T, ReturnT> extends Func<T> {
        public abstract ReturnT get(EvdatorData md, T data, Consumer<ReturnT> callback);
    }

    public interface Action<T, ReturnT, ArgT> extends Func<T> {
        public abstract ReturnT perform(EvdatorData md, T data, ArgT arg);
    }

    public interface Supplier<T, ReturnT> extends Func<T> {
        public abstract ReturnT get(EvdatorData md);
    }

    /**
     * Parameter order differs from field order, and many parameters share the type Getter<T,
     * Boolean>, so callers that swap two of them, such as isIndexed and isMovable, still compile.
     */
    public EntryPoint(
        final Class<T> clazz,
        final TVEntryPoint<T> tvEntryPoint,
        final Getter<T, Exception> canDelete,
        final Getter<T, T> getConflict,
        final Action<T, Boolean, Object> delete,
        final Getter<T, Boolean> isAutoDeleteGroup,
        final Getter<T, Boolean> isDelUndoable,
        final Getter<T, Boolean> isVisible,
        final Setter<T, Boolean> setVisible,
        final Supplier<T, Composite<? extends IMerlinObj>> getRootComposite,
        final Getter<T, Predicate<String>> getNameFormat,
        final Getter<T, INameGenerator> getNameGenerator,
        final Getter<T, INameGroup> getUniqueNameGroup,
        final Getter<T, Boolean> isIndexed,
        final Getter<T, Boolean> isMovable,
        final Getter<T, String> typeString,
        final Getter<T, String> categoryName,
        final Getter<T, Class<? super T>> getDomainRequiredType,
        final Getter<T, Boolean> showInReferencingLists
    ) {
        this.clazz = clazz;
        this.tvEntryPoint = tvEntryPoint;
        this.canDelete = canDelete;
        this.isDelUndoable = isDelUndoable;
        this.getConflict = getConflict;
        this.delete = delete;
        this.isAutoDeleteGroup = isAutoDeleteGroup;
        this.isVisible = isVisible;
        this.setVisible = setVisible;
        this.getRootComposite = getRootComposite;
        this.getNameGenerator = getNameGenerator;
        this.isIndexed = isIndexed;
        this.isMovable = isMovable;
        this.typeString = typeString;
        this.getUniqueNameGroup = getUniqueNameGroup;
        this.getNameFormat = getNameFormat;
        this.categoryName = categoryName;
        this.getDomainRequiredType = getDomainRequiredType;
        this.showInReferencingLists = showInReferencingLists;
    }

    /**
     * Rethrows the callback's own exception rather than wrapping it, so the caller sees the
     * original reason and type.
     */
    public void testDelete(EvdatorData md, T data) throws Exception {
        Exception exp = this.canDelete.get(md, data);
        if (exp != null) {
            throw exp;
        }
    }

    /**
     * Each of these three methods calls the canDelete callback again; a caller needing both the
     * flag and the reason can call getDeletionErr once and test the result for null.
     */
    public boolean canDelete(EvdatorData md, T data) {
        return this.canDelete.get(md, data) == null;
    }

    public Exception getDeletionErr(EvdatorData md, T data) {
        return this.canDelete.get(md, data);
    }

    public boolean isDeleteUndoable(EvdatorData md, T data) {
        return this.isDelUndoable.get(md, data).booleanValue();
    }

    public T getConflict(EvdatorData md, T comparable) {
        return this.getConflict.get(md, comparable);
    }

    public boolean delete(EvdatorData md, T data) {
        // Passes null as the action's argument; the returned flag is whatever the delete callback
        // reports.
        return delete.perform(md, data, null).booleanValue();
    }

    public boolean isAutoDeleteGroup(EvdatorData md, T data) {
        return this.isAutoDeleteGroup.get(md, data).booleanValue();
    }

    public Class<? super T> getDomainRequiredType(EvdatorData md, T data) {
        return this.getDomainRequiredType.get(md, data);
    }

    public boolean isIndexed(EvdatorData md, T data) {
        return this.isIndexed.get(md, data).booleanValue();
    }

    public boolean isMovable(EvdatorData md, T data) {
        return this.isMovable.get(md, data).booleanValue();
    }

    public String getTypeString(EvdatorData md, T data) {
        return this.typeString.get(md, data);
    }

    public String getCategoryName(EvdatorData md, T data) {
        return this.categoryName.get(md, data);
    }

    public INameGroup getUniqueNameGroup(EvdatorData vd, T obj) {
        return this.getUniqueNameGroup.get(vd, obj);
    }

    public Predicate<String> getNameFormat(EvdatorData vd, T obj) {
        return this.getNameFormat.get(vd, obj);
    }

    public boolean canShowInReferencingLists(EvdatorData md, T data) {
        return this.showInReferencingLists.get(md, data).booleanValue();
    }

    public boolean isVisible(EvdatorData md, T data) {
        return this.isVisible.get(md, data).booleanValue();
    }

    public void setVisible(EvdatorData md, T data, boolean visibility) {
        // Boxes the primitive so it matches the Setter's Boolean argument type.
        this.setVisible.set(md, data, Boolean.valueOf(visibility));
    }

    public Composite<? extends IMerlinObj> getRootComposite(EvdatorData md) {
        return this.getRootComposite.get(md);
    }

    public INameGenerator getNameGenerator(EvdatorData md, T data) {
        return this.getNameGenerator.get(md, data);
    }
}
