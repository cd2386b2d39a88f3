/*
 * Keeps one EntryPoint per registered class in a shared concurrent map and resolves lookups
 * through the superclass chain. register turns a helper into an entry point, filling each slot the
 * helper leaves unset with a default. The default conflict and delete behaviour rely on the data
 * model's name groups, root composites and delete. A class must be registered before it is looked
 * up, or getEntryPoint returns null or a superclass's entry point.
 */
package evdator;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;
import evdator.treeview.TVEntryPoint;

import static evdator.treeview.TVEntryPoint.or;

/** Builds entry points from {@link EntryPointHelper}s, unset slots defaulted, and looks them up by class. */
public final class EntryPointFactory {
    /**
     * Keyed by the exact registered class; registering the same class again replaces its entry
     * point.
     */
    private static final Map<Class<?>, EntryPoint<?>> s_eps = new ConcurrentHashMap<>();

    public static <T> void register(EntryPointHelper<T> h) {
        // One visibility getter is shared by the tree view and the entry point so both agree; by
        // default an object that is not a NamedMerlinObj counts as visible, and a named one reads
        // its VISIBILITY property.
        EntryPoint.Getter<T, Boolean> isVisible = or(h.isVisible,
            (md, o) -> !(o instanceof NamedMerlinObj n) || n.get(EvdatorData.VISIBILITY));
        String type = h.type.getSimpleName();
        s_eps.put(h.type, new EntryPoint<>(h.type, new TVEntryPoint<>(h, isVisible),
            or(h.canDelete, always(null)),
            or(h.getConflict, getStandardConflictGetter(h.type)),
            or(h.delete, (md, o, arg) -> {
                // Default delete hands the single object to the data model's undoable delete and
                // reports success.
                md.delete(List.of((IMerlinObj) o));
                return true;
            }),
            or(h.isAutoDeleteGroup, always(false)),
            or(h.isDelUndoable, always(true)),
            isVisible,
            or(h.setVisible, (md, o, v) -> ((NamedMerlinObj) o).set(EvdatorData.VISIBILITY, v)),
            or(h.getRootComposite, md -> null),
            or(h.getNameFormat, (md, o) -> s -> !s.isBlank()),
            or(h.getNameGenerator, always(null)),
            or(h.getNameGroup, always(null)),
            or(h.isIndexed, always(false)),
            or(h.isMovable, always(false)),
            or(h.getType, always(makeValidType(type))),
            or(h.getCategoryName, always(type)),
            or(h.getDomainRequiredType, always(h.type)),
            or(h.canShowInReferencingLists, always(true))));
    }

    /** The entry point of c or of its nearest registered superclass, else null. */
    public static <T> EntryPoint<T> getEntryPoint(Class<?> c) {
        EntryPoint<?> ep = null;
        // Walks up superclasses only, not interfaces: a subclass of a registered class gets that
        // class's entry point, and the loop ends with null after Object.
        for (; c != null && ep == null; c = c.getSuperclass()) {
            ep = s_eps.get(c);
        }
        return (EntryPoint<T>) ep;
    }

    public static <T, R> EntryPoint.Getter<T, R> always(R value) {
        // The getter ignores both model and object, so every call returns the same value.
        return (md, o) -> value;
    }

    /** Another object of the type with the same name in the name group (else the root composite), or null. */
    public static <T> EntryPoint.Getter<T, T> getStandardConflictGetter(Class<T> type) {
        return (md, obj) -> {
            // Resolves the entry point from the object's runtime class, so a subclass's own name
            // group and root apply.
            EntryPoint<T> ep = getEntryPoint(obj.getClass());
            EntryPoint.INameGroup group = ep.getUniqueNameGroup(md, obj);
            Composite<?> root = ep.getRootComposite(md);
            // Search scope is the name group's shared objects if there is a group, else every
            // descendant of type under the root, else nothing, which yields null.
            Collection<?> objs = group != null ? group.getSharedNameGroupObjs(md) : root != null ? root.flatten(type) : List.of();
            String name = ep.tvEntryPoint.getName.get(md, obj);
            // Excludes the object itself by identity, keeps only instances of type, compares names
            // exactly and returns the first match in scope order.
            return objs.stream().filter(o -> o != obj && type.isInstance(o)).map(type::cast)
                .filter(o -> name.equals(ep.tvEntryPoint.getName.get(md, o))).findFirst().orElse(null);
        };
    }

    /** Category name to type identifier: "Flow Path" gives "FlowPath". */
    public static String makeValidType(String category) {
        // \W drops every character that is not a letter, digit or underscore: "Air-Handling Unit"
        // gives "AirHandlingUnit".
        return category.replaceAll("\\W", "");
    }

    public static <T> EntryPoint.Getter<T, EntryPoint.INameGroup> nameGroup(EntryPoint.INameGroup group) {
        return always(group);
    }
}
