// Stand-in for the vendor library's ITest: a spatial search test.
package thunderheadeng.geometry.search;

import thunderheadeng.geometry.AABox;

/** Spatial search test: does a box meet the tested region, grown by tol (model units). */
public interface ITest {
    boolean intersects(AABox box, double tol);
}
