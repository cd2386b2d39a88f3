// Stand-in for the vendor library's TriFunction.
package thunderheadeng.util;

/** A function of three arguments. */
public interface TriFunction<A, B, C, R> {
    R apply(A a, B b, C c);
}
