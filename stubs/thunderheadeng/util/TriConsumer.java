// Stand-in for the vendor library's TriConsumer.
package thunderheadeng.util;

/** A consumer of three arguments. */
public interface TriConsumer<A, B, C> {
    void accept(A a, B b, C c);
}
