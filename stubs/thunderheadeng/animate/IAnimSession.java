// Stand-in for the vendor library's IAnimSession: the values of a running animation.
package thunderheadeng.animate;

/** Values of a running animation by key. */
public interface IAnimSession {
    /** Key of the current time (Double, seconds). */
    Object TIME = "IAnimSession.TIME";

    Object get(Object key);
}
