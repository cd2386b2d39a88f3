package evdator.feature;

import java.util.List;

/** Bundle of one feature's components (data models, menu items, hotkeys, writers...). */
public class Feature {
    private final List<Object> d_comps;

    public Feature(Object... comps) {
        d_comps = List.of(comps);
    }

    public List<Object> getComps() {
        return d_comps;
    }
}
