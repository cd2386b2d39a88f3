// Stand-in for the vendor library's InterpInfo: two frames and the blend factor between them.
package thunderheadeng.animate;

/** The frames at/before and after a time and the blend factor in [0,1]. */
public record InterpInfo<F>(F frame1, F frame2, double interpT) {
}
