/*
 * Keeps an ordered child list and mirrors each insertion and removal into the owning data model.
 * Children that are NamedMerlinObj get their parent link and join or leave the domain, and an
 * inverse undo entry is recorded when the composite itself belongs to a model. A composite that
 * enters or leaves a domain carries its whole subtree with it.
 */
package evdator.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Named object holding ordered children; children join and leave the data model with it. */
public abstract class Composite<T extends IMerlinObj> extends NamedMerlinObj {
    private static final long serialVersionUID = 1L;

    /**
     * Not final, so clone can give the copy its own list.
     */
    private ArrayList<T> d_children = new ArrayList<>();

    public Composite(String name) {
        super(name);
    }

    public List<T> getChildren() {
        return Collections.unmodifiableList(d_children);
    }

    public void add(T child) {
        insert(d_children.size(), child);
    }

    public void addAll(Collection<? extends T> children) {
        for (T c : children)
            add(c);
    }

    /**
     * Children that are not NamedMerlinObj are stored but get no parent link and never join the
     * domain.
     */
    private void insert(int index, T child) {
        d_children.add(index, child);
        EvdatorData md = (EvdatorData) getDomain();
        if (child instanceof NamedMerlinObj n) {
            n.d_parent = this;
            if (md != null)
                n.addToDomain(md, this);
        }
        if (md != null)
            md.addUndoEntry(() -> remove(child));
    }

    public void remove(T child) {
        // The index is kept so that undo puts the child back where it was.
        int index = d_children.indexOf(child);
        d_children.remove(index);
        EvdatorData md = (EvdatorData) getDomain();
        if (child instanceof NamedMerlinObj n) {
            if (md != null)
                n.removeFromDomain(md, this);
            n.d_parent = null;
        }
        if (md != null)
            md.addUndoEntry(() -> insert(index, child));
    }

    public void clear() {
        // Working backwards keeps the remaining indices valid; undo replays in reverse,
        // reinserting from index 0 upward, so [a, b, c] comes back in order.
        for (int i = d_children.size() - 1; i >= 0; i--)
            remove(d_children.get(i));
    }

    public boolean containsDeep(Object obj) {
        return flatten(Object.class).contains(obj);
    }

    /** All descendants of that class, depth first. */
    public <X> Collection<X> flatten(Class<X> type) {
        List<X> res = new ArrayList<>();
        for (T c : d_children) {
            if (type.isInstance(c))
                res.add(type.cast(c));
            if (c instanceof Composite<?> k)
                res.addAll(k.flatten(type));
        }
        return res;
    }

    @Override
    protected void addToDomain(EvdatorData domain, IMerlinObj parent) {
        // The parent joins first, then its children; removeFromDomain does the reverse, so
        // children leave before their parent.
        super.addToDomain(domain, parent);
        for (T c : d_children)
            if (c instanceof NamedMerlinObj n)
                n.addToDomain(domain, this);
    }

    @Override
    protected void removeFromDomain(EvdatorData domain, IMerlinObj parent) {
        for (T c : d_children)
            if (c instanceof NamedMerlinObj n)
                n.removeFromDomain(domain, this);
        super.removeFromDomain(domain, parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Composite<T> clone() {
        Composite<T> c = (Composite<T>) super.clone();
        // super.clone copies the field reference, so the list is replaced before adding; otherwise
        // the copy would share children with the original.
        c.d_children = new ArrayList<>();
        for (T child : d_children)
            c.add(child instanceof NamedMerlinObj n ? (T) n.clone() : child);
        return c;
    }
}
