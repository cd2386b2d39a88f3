// Stand-in for the vendor library's IDisplayProps: display settings handed to display-geometry builders.
package thunderheadeng.scene3d.geom;

/** Display settings handed to objects building their DisplayGeom (marker). */
public interface IDisplayProps {
}
