/*
 * Central model holding component data by GUID, every object that has joined it in join order, a
 * shared event hub and the selection. Undo is a stack of steps, each a list of restore actions
 * that mutators add through addUndoEntry while a step is open; begin and end calls nest by a
 * counter, and the stack is trimmed to the UNDO_STACK_SIZE preference. Delete widens the set of
 * doomed objects along strong dependencies, repairs weak references and connections, then detaches
 * objects from surviving parents so each removal can be undone. An observer registered in the
 * constructor recomputes topology for schematic objects marked with TOPOLOGY.
 */
package evdator.data;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.stream.Stream;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepCallback;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.TriConsumer;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.TypedProps;

import evdator.MerlinPrefs;
import evdator.data.schematics.ISchematicObj;
import evdator.data.schematics.geom.ISchematicRoom;

/** The data model: component data, domain objects, selection, locator, write lock, delete and undo. */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class EvdatorData implements IDomainObject {
    public static final Object MODEL_LOADED = "EvdatorData.MODEL_LOADED";
    public static final Object MODEL_RESET = "EvdatorData.MODEL_RESET";
    public static final Object SELECTION_CHANGED = "EvdatorData.SELECTION_CHANGED";
    /** Change key: the object's connections must be recomputed. */
    public static final Object TOPOLOGY = "EvdatorData.TOPOLOGY";
    public static final TypedProp<Boolean> VISIBILITY = TypedProps.newProp("EvdatorData.VISIBILITY", true);
    /** Marks the prop that serves as an object's VISIBILITY. */
    public static final Object VISIBILITY_MARKER = "EvdatorData.VISIBILITY_MARKER";

    /** Held write lock, released by close(). */
    public interface WriteLock extends AutoCloseable {
        @Override
        void close();
    }

    private final Events d_events = new Events();
    private final Map<String, Object> d_comps = new LinkedHashMap<>();
    private final Set<Object> d_objs = new LinkedHashSet<>();
    private final ReentrantReadWriteLock d_lock = new ReentrantReadWriteLock();
    private final Deque<List<Runnable>> d_undoSteps = new ArrayDeque<>();
    // Restore list of the open step; null outside a step and after undo, which makes addUndoEntry
    // do nothing.
    private List<Runnable> d_step;
    // Nesting depth of beginUndoStep; only the outermost begin and end create and push a step.
    private int d_stepDepth;
    public final Selection selection = new Selection();
    public final GeomLocation geomLocation = new GeomLocation();

    public EvdatorData() {
        d_events.addObserver(events -> {
            for (ISchematicObj o : getDomainObjects(ISchematicObj.class))
                if (events.isChanged(o, TOPOLOGY))
                    o.updateTopo();
        }, true);
    }

    public Events getEvents() {
        return d_events;
    }

    public void pauseUpdates() {
        d_events.pauseUpdates();
    }

    public void resumeUpdates() {
        d_events.resumeUpdates();
    }

    /** Stores the object under the GUID; it joins this data model (the one it replaces leaves). */
    public void setComponentData(String guid, Object data) {
        // put returns the value previously stored under the GUID, and if it was named it leaves
        // the model first; storing the same object again makes it leave and rejoin.
        if (d_comps.put(guid, data) instanceof NamedMerlinObj old)
            old.removeFromDomain(this, null);
        if (data instanceof NamedMerlinObj n)
            n.addToDomain(this, null);
    }

    public <T> T getComponentData(String guid) {
        return (T) d_comps.get(guid);
    }

    // Called from NamedMerlinObj's domain hooks; the set ignores a second join, but the added
    // event still fires.
    void join(Object obj) {
        d_objs.add(obj);
        d_events.added(obj);
    }

    void leave(Object obj) {
        d_objs.remove(obj);
        d_events.removed(obj);
    }

    public <T> List<T> getDomainObjects(Class<T> type) {
        // A snapshot in join order; later joins do not change it.
        return d_objs.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public WriteLock lockWrite() {
        d_lock.writeLock().lock();
        // The returned handle unlocks on close, so it fits try-with-resources; the lock is
        // reentrant, so one thread may nest locks.
        return () -> d_lock.writeLock().unlock();
    }

    public void beginUndoStep(String name) {
        // The name is not stored; nested begins only raise the depth.
        if (d_stepDepth++ == 0)
            d_step = new ArrayList<>();
    }

    public void endUndoStep() {
        if (--d_stepDepth > 0)
            return;
        if (d_step != null && !d_step.isEmpty())
            d_undoSteps.push(d_step);
        int max = MerlinPrefs.getInt(MerlinPrefs.UNDO_STACK_SIZE);
        // push adds at the front, so removeLast drops the oldest: with a limit of 3 and four
        // steps, the first step recorded is discarded.
        while (d_undoSteps.size() > max)
            d_undoSteps.removeLast();
        d_step = null;
    }

    public void addUndoEntry(Runnable restore) {
        // Changes made outside an open step are not recorded.
        if (d_step != null)
            d_step.add(restore);
    }

    public boolean canUndo() {
        return !d_undoSteps.isEmpty();
    }

    /** Restores the last step in reverse order; the step it runs in records nothing. */
    public void undo() {
        // Callers check canUndo first, because pop on an empty stack throws.
        List<Runnable> step = d_undoSteps.pop();
        d_step = null;
        pauseUpdates();
        // Reverse order undoes the latest change first: an insert of x followed by a rename of x
        // is undone by renaming back and then removing x.
        for (int i = step.size() - 1; i >= 0; i--)
            step.get(i).run();
        resumeUpdates();
    }

    public void replaceInSel(Object oldObj, Object newObj) {
        // Keeps the replaced object's position; nothing fires when oldObj is not selected.
        if (selection.d_sel.contains(oldObj))
            selection.set(selection.d_sel.stream().map(o -> o == oldObj ? newObj : o).toList());
    }

    /** Undoable delete: strong dependents are deleted too, weak references replaced. */
    public void delete(Collection<? extends IMerlinObj> objs) {
        pauseUpdates();
        // This list grows during the scan, so objects added to it are processed too.
        List<IMerlinObj> del = new ArrayList<>(objs);
        Set<Object> dead = new HashSet<>();
        for (int i = 0; i < del.size(); i++) {
            dead.add(del.get(i));
            if (del.get(i) instanceof Composite<?> c)
                dead.addAll(c.flatten(Object.class));
            // Strong dependents are gathered whenever the scan reaches the current end: deleting A
            // where B strongly refers to A adds B, the loop reaches B, and anything strongly
            // referring to B is added next, until nothing new appears.
            if (i == del.size() - 1)
                forDeadTargets(dead, (o, cb, t) -> {
                    if (cb.link == DLink.STRONG && !del.contains(o))
                        del.add(o);
                });
        }
        // Runs only once the dead set is complete; each weak reference to a dead object that has a
        // replacement runs beforeReplace, then gets the value its replacement function computes
        // from the current value.
        forDeadTargets(dead, (o, cb, t) -> {
            DepCallback.ReplaceDep r = cb.replace;
            if (cb.link == DLink.WEAK && r != null) {
                r.beforeReplace.accept(this, o, t);
                r.setValue.accept(this, o, r.replacement.apply(this, o, r.getValue.apply(this, o), t, null));
            }
        });
        // Surviving schematic objects drop their connections to dead ones; toList collects them
        // before any disconnectFrom runs.
        for (ISchematicObj o : getDomainObjects(ISchematicObj.class))
            if (!dead.contains(o))
                o.getConnections().stream().filter(dead::contains).toList().forEach(o::disconnectFrom);
        // An object inside a deleted group stays in it, so undoing the group's removal restores both.
        for (IMerlinObj d : del)
            if (d instanceof NamedMerlinObj n && n.getParent() != null && !dead.contains(n.getParent()))
                ((Composite) n.getParent()).remove(n);
        // Events raised during the whole delete are released together here.
        resumeUpdates();
    }

    private void forDeadTargets(Set<Object> dead, TriConsumer<NamedMerlinObj, DepCallback, Object> action) {
        // Dead objects are skipped, so references held by objects being deleted are ignored.
        for (NamedMerlinObj o : getDomainObjects(NamedMerlinObj.class))
            if (!dead.contains(o))
                o.getPropertyDefs().forEachDependency((prop, cb) -> {
                    Object val = o.get(prop);
                    // A null value has no targets; a target counts only when it is dead, of the
                    // callback's target type and accepted by its filter.
                    if (val != null)
                        ((Stream<Object>) cb.targetsOf.apply(this, o, val))
                                .filter(t -> dead.contains(t) && cb.targetType.isInstance(t) && ((Predicate) cb.filter).test(t))
                                .toList().forEach(t -> action.accept(o, cb, t));
                });
    }

    /** Ordered selection of model objects. */
    public class Selection {
        /**
         * Insertion-ordered, so getSelected and getDeepSelected keep the order of selection.
         */
        private final Set<Object> d_sel = new LinkedHashSet<>();

        public boolean contains(Class<?>... types) {
            // With no types given nothing matches, so the result is false; getDeepSelected then
            // returns an empty set.
            return d_sel.stream().anyMatch(o -> isAny(o, types));
        }

        public <T> Set<T> getSelected(Class<T> type) {
            // Returns a new set, so callers may change it without affecting the selection.
            return new LinkedHashSet<>(d_sel.stream().filter(type::isInstance).map(type::cast).toList());
        }

        public Set<IMerlinObj> getDeepSelected(Class<?>... types) {
            Set<IMerlinObj> res = new LinkedHashSet<>();
            // A selected composite adds its matching descendants as well as itself; the set drops
            // repeats.
            for (Object o : d_sel) {
                if (o instanceof IMerlinObj m && isAny(m, types))
                    res.add(m);
                if (o instanceof Composite<?> c)
                    c.flatten(IMerlinObj.class).stream().filter(x -> isAny(x, types)).forEach(res::add);
            }
            return res;
        }

        public boolean isSingleExclusive(Class<?> type) {
            return d_sel.size() == 1 && type.isInstance(d_sel.iterator().next());
        }

        public void set(Collection<?> objs) {
            // Replaces the whole selection and fires SELECTION_CHANGED even when nothing differs.
            d_sel.clear();
            d_sel.addAll(objs);
            d_events.changed(EvdatorData.this, SELECTION_CHANGED);
        }

        private boolean isAny(Object o, Class<?>[] types) {
            return Arrays.stream(types).anyMatch(t -> t.isInstance(o));
        }
    }

    /** Spatial lookup of domain objects by their bounds. */
    public class GeomLocation {
        public GeomLocation getLocator() {
            return this;
        }

        public <T> Collection<T> find(ITest test, Class<T> type, Predicate<? super T> filter, int tolMm) {
            // Scans every domain object of type; only ISchematicRoom instances that pass filter
            // can match, and the tolerance is divided by 1000, so 50 becomes 0.05.
            return getDomainObjects(type).stream()
                    .filter(o -> filter.test(o) && o instanceof ISchematicRoom r && test.intersects(r.getModel().getBounds(), tolMm / 1000.0))
                    .toList();
        }
    }
}
