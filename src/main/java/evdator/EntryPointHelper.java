package evdator;

import java.awt.Font;
import java.util.Collection;
import java.util.function.Predicate;

import javax.swing.Icon;

import evdator.data.Composite;
import evdator.data.IMerlinObj;
import evdator.data.INameGenerator;
import evdator.data.schematics.SimError;

/**
 * Helps with some of the more difficult aspects of generating a EvdatorTree Model.
 */
public class EntryPointHelper<T> {
    /**
     * Public mutable slots that are filled after a static factory creates the helper; any slot
     * left unset stays null.
     */
    public EntryPoint.Getter<T, Collection<? extends SimError>> getErrors;
    public EntryPoint.Getter<T, Collection<? extends SimError>> getRuntimeErrors;
    public EntryPoint.Getter<T, String> getName;
    public EntryPoint.Setter<T, String> setName;
    public EntryPoint.Getter<T, Boolean> canRename;
    public EntryPoint.AsyncGetter<T, Icon> getIcon;
    public EntryPoint.Getter<T, String> getType;
    public EntryPoint.Getter<T, Font> getBaseFont;
    public EntryPoint.Getter<T, Boolean> isVisible;
    public EntryPoint.Getter<T, Boolean> isEnabled;
    public EntryPoint.Getter<T, Boolean> getForcedAutoexpand;
    public EntryPoint.Getter<T, Boolean> isLeaf;
    public EntryPoint.Getter<T, Collection<?>> getChildren;
    public EntryPoint.Getter<T, Object> getParent;
    public EntryPoint.Getter<T, String> getCategoryName;
    public EntryPoint.Getter<T, Collection<? extends IMerlinObj>> getOtherDeleteObjs;
    public EntryPoint.Getter<T, Boolean> isDelUndoable;
    public EntryPoint.Getter<T, Class<? super T>> getDomainRequiredType;
    public EntryPoint.Getter<T, T> getConflict;
    public EntryPoint.Action<T, Boolean, Object> delete;
    public EntryPoint.Getter<T, Exception> canDelete;
    public EntryPoint.Getter<T, Boolean> isAutoDeleteGroup;
    public EntryPoint.Setter<T, Boolean> setVisible;
    public EntryPoint.Supplier<T, Composite<? extends IMerlinObj>> getRootComposite;
    public EntryPoint.Getter<T, INameGenerator> getNameGenerator;
    public EntryPoint.Getter<T, EntryPoint.INameGroup> getNameGroup;
    public EntryPoint.Getter<T, Predicate<String>> getNameFormat;
    public EntryPoint.Getter<T, Boolean> isIndexed;
    public EntryPoint.Getter<T, Boolean> isMovable;
    public EntryPoint.Getter<T, Boolean> canShowInReferencingLists;

    public final Class<T> type;


    /**
     * Private, so instances come only from rootEP, objectEP, groupEP or helperEP.
     */
    private EntryPointHelper(final Class<T> type) {
        this.type = type;
    }

    /**
     * Creates a root tree view entry point.
     *
     * @param type the type to create an entry point helper for
     * @param treeIcon the icon to assign to all objects of this type
     * @return The created tree view entry point, which is incomplete. Further methods
     * should be called on the returned helper.
     */
    public static <T> EntryPointHelper<T> rootEP(
        Class<T> type,
        Icon treeIcon
    ) {
        EntryPointHelper<T> res = new EntryPointHelper<T>(type);
        // Every object of this type gets the same icon, and the callback is ignored.
        res.getIcon = (md, data, callback) -> {
            return treeIcon;
        };
        return res;
    }

    /**
     * Creates an object tree view entry point.
     * @param guid GUID for the root component data object
     * @param type the IMerlinObj type to create this tree view obj entry point for
     * @param treeIcon the icon for all objects of this type
     * @param category the category of the object, static for the entire type.
     * @return The created tree view entry point, which is incomplete. Further methods
     * should be called on the returned helper.
     */
    public static <V extends IMerlinObj> EntryPointHelper<V> objectEP(
        final String guid,
        final Class<V> type,
        final Icon treeIcon,
        final String category
    ) {
        // Wraps the fixed icon and category as constant lambdas and delegates to the general
        // overload.
        return objectEP(guid, type, (md, data, callback) -> treeIcon, (md, data) -> category);
    }

    /**
     * Creates an object tree view entry point.
     * @param guid GUID for the root component data structure.
     * @param type the data object type
     * @param getIcon The method for getting the icon for the given data object
     * @param getCategoryName The method for getting getCategoryName out of the given data object
     * @return The created tree view entry point, which is incomplete. Further methods
     * should be called on the returned helper.
     */
    public static <V extends IMerlinObj> EntryPointHelper<V> objectEP(
        final String guid,
        final Class<V> type,
        final EntryPoint.AsyncGetter<V, Icon> getIcon,
        final EntryPoint.Getter<V, String> getCategoryName
    ) {
        EntryPointHelper<V> res = new EntryPointHelper<V>(type);
        res.getIcon = getIcon;
        res.getCategoryName = getCategoryName;
        // The type string is derived from the category on every call, because the category may
        // differ per object here.
        res.getType =
            (md, data) -> {
                return EntryPointFactory.makeValidType(getCategoryName.get(md, data));
            };
        res.getConflict = EntryPointFactory.getStandardConflictGetter(type);
        // The composite is looked up by guid when called, not at creation. A component under guid
        // that is not a Composite throws ClassCastException at that point.
        res.getRootComposite = (data) -> data.getComponentData(guid);

        return res;
    }

    /**
     * Creates a composite entry point.
     * @param guid GUID for the root component data structure.
     * @param type The composite class type
     * @param treeIcon The icon to assign to the entry point
     * @param category assign the category name to a group.
     * @return The created tree view entry point, which is incomplete. Further methods
     * should be called on the returned helper.
     */
    @SuppressWarnings("unchecked")
    public static <V extends IMerlinObj, CompV extends Composite<V>> EntryPointHelper<CompV> groupEP(
        final String guid,
        final Class<CompV> type,
        final Icon treeIcon,
        final String category
    ) {
        EntryPointHelper<CompV> res = new EntryPointHelper<CompV>(type);
        res.getIcon = (md, data, callback) -> treeIcon;
        // Computed once, because the category is fixed for the whole type.
        final String typeStr = EntryPointFactory.makeValidType(category);
        res.getType = (md, data) -> typeStr;
        res.getConflict = EntryPointFactory.getStandardConflictGetter(type);
        res.getRootComposite = (data) -> data.getComponentData(guid);
        res.getCategoryName = EntryPointFactory.always(category);
        return res;
    }

    /**
     * Creates a helper entry point. This is a pseudo entry point for managing other entry point objects.
     * @param type The type to make a tree view helper for.
     * @param <V> The entry point class type.
     * @return The created tree view entry point, which is incomplete. Further methods
     * should be called on the returned helper.
     */
    @SuppressWarnings("unchecked")
    public static <V extends IMerlinObj> EntryPointHelper<V> helperEP(
        final Class<V> type
    ) {
        // Only type is set; every callback slot is null until assigned.
        EntryPointHelper<V> res = new EntryPointHelper<V>(type);

        return res;
    }

    /**
     * Registers the previously defined tree view entry point object.
     */
    public void register() {
        // Hands this helper to EntryPointFactory with whatever slots are set at that moment.
        EntryPointFactory.register(this);
    }
}
