// Stand-in for the vendor library's QuadFunction.
package thunderheadeng.util;

/** A function of four arguments. */
public interface QuadFunction<A, B, C, D, R> {
    R apply(A a, B b, C c, D d);
}
