package evdator.actions.copypaste;

import java.util.Collection;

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
            EntryPoint<IMerlinObj> ep = EntryPointFactory.getEntryPoint(obj.getClass());
            Composite root = ep.getRootComposite(md);
            if (d_rootType.isInstance(root)) {
                String base = ((NamedMerlinObj) obj).getName();
                for (int i = 2; ep.getConflict(md, obj) != null; i++) {
                    ((NamedMerlinObj) obj).setName(base + " (" + i + ")");
                }
                root.add(obj);
            }
        }
    }
}
