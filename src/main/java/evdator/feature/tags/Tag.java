package evdator.feature.tags;

import evdator.data.NamedMerlinObj;

/** A user label attached to objects. */
public class Tag extends NamedMerlinObj {
    private static final long serialVersionUID = 1L;

    public Tag(String name) {
        super(name);
    }
}
