// Stand-in for the vendor library's IGeomNode: a node of a geometry tree.
package thunderheadeng.geometry.objs.node;

import thunderheadeng.geometry.objs.IGeom;

/** Node of a geometry tree: its own geometry plus child nodes. */
public interface IGeomNode {
    /** A single node holding the geometry of this node and all its descendants, in order. */
    IGeomNode flatten();

    IGeom getLocalGeom();
}
