// Stand-in for the vendor library's IPropsSrc: per-primitive render styles.
package thunderheadeng.scene3d.geom;

import java.util.List;

/** Render styles, one per primitive, in the geometry's primitive order. */
public interface IPropsSrc {
    List<IPrimProps> getProps();
}
