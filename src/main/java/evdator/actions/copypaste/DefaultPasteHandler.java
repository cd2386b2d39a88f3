/*
 * One instance serves one root type, so several can be registered for different roots, each
 * ignoring clones bound for the others. A clone and each of its named descendants are renamed
 * until their entry point finds no conflicting name, and only then is the clone added to its root.
 */
package evdator.actions.copypaste;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evdator.EntryPoint;
import evdator.EntryPointFactory;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;

/** Adds the clones whose entry point's root composite is of the given class to that root, renamed on a name conflict. */
public class DefaultPasteHandler implements PasteHandler {
    private final Class<?> d_rootType;

    public DefaultPasteHandler(Class<?> rootType) {
        d_rootType = rootType;
    }

    @Override
    public void paste(EvdatorData md, Collection<? extends IMerlinObj> clones) {
        for (IMerlinObj obj : clones) {
            // The root is looked up for each clone, so one paste can mix objects bound for
            // different roots.
            Composite root = EntryPointFactory.getEntryPoint(obj.getClass()).getRootComposite(md);
            if (d_rootType.isInstance(root)) {
                // The cast holds for clones from the Edit menu, which copies only NamedMerlinObj
                // objects.
                List<NamedMerlinObj> named = new ArrayList<>(List.of((NamedMerlinObj) obj));
                if (obj instanceof Composite<?> c) {
                    named.addAll(c.flatten(NamedMerlinObj.class));
                }
                for (NamedMerlinObj n : named) {
                    EntryPoint<NamedMerlinObj> ep = EntryPointFactory.getEntryPoint(n.getClass());
                    String base = n.getName();
                    // Counts from 2 with the original name as the base: if "Zone" and "Zone (2)"
                    // exist, the clone becomes "Zone (3)".
                    for (int i = 2; ep.getConflict(md, n) != null; i++) {
                        n.setName(base + " (" + i + ")");
                    }
                }
                // Added only after renaming, so the clone joins the model under its final names.
                root.add(obj);
            }
        }
    }
}
