// Stand-in for the vendor library's GroupedSequence: an ordered tree of menu entries.
package thunderheadeng.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A named node of entries kept in seq order (ties keep insertion order); child nodes are entries too. */
public class GroupedSequence {
    /** One entry: position and item (a child node is a GroupedSequence). */
    public record Entry(int seq, Object item) {
    }

    private final String d_name;
    private final int d_seq;
    private final Object d_value;
    private final List<Entry> d_entries = new ArrayList<>();

    public GroupedSequence(String name, int seq, Object value) {
        d_name = name;
        d_seq = seq;
        d_value = value;
    }

    public Object getValue() {
        return d_value;
    }

    public List<Entry> getEntries() {
        return Collections.unmodifiableList(d_entries);
    }

    /** The label is accepted and has no effect here. */
    public void add(String label, int seq, Object item) {
        add(seq, item);
    }

    public void add(int seq, Object item) {
        int i = d_entries.size();
        while (i > 0 && d_entries.get(i - 1).seq() > seq) i--;
        d_entries.add(i, new Entry(seq, item));
    }

    /** Adds after the last entry. */
    public void add(Object item) {
        add(lastSeq(), item);
    }

    public void addAll(int seq, Object... items) {
        for (Object o : items) add(seq, o);
    }

    /** The child node of that name, created at the end if missing. */
    public GroupedSequence getNode(String name) {
        return getOrAdd(new GroupedSequence(name, lastSeq(), null));
    }

    /** The child node with the node's name, or the node itself after adding it at its seq. */
    public GroupedSequence getOrAdd(GroupedSequence node) {
        for (Entry e : d_entries) {
            if (e.item() instanceof GroupedSequence g && g.d_name.equals(node.d_name)) return g;
        }
        add(node.d_seq, node);
        return node;
    }

    private int lastSeq() {
        return d_entries.isEmpty() ? 0 : d_entries.get(d_entries.size() - 1).seq();
    }
}
