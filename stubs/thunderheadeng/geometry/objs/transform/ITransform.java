// Stand-in for the vendor library's ITransform: a composable 3-D transform.
package thunderheadeng.geometry.objs.transform;

/** Composable 3-D transform. */
public interface ITransform {
    /** This transform applied after t (t acts on points first). */
    ITransform concatenate(ITransform t);

    TransformInfo getInfo();
}
