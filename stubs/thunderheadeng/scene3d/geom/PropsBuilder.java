// Stand-in for the vendor library's PropsBuilder: collects per-primitive render styles.
package thunderheadeng.scene3d.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Appends render styles in primitive order. */
public class PropsBuilder {
    private final List<IPrimProps> d_props = new ArrayList<>();

    public void add(IPrimProps props) {
        d_props.add(props);
    }

    /** The same style for the next count primitives. */
    public void add(IPrimProps props, int count) {
        d_props.addAll(Collections.nCopies(count, props));
    }

    public IPropsSrc finalizeProps() {
        List<IPrimProps> props = List.copyOf(d_props);
        return () -> props;
    }
}
