// Stand-in for the vendor library's Pair: an immutable pair with value equality.
package thunderheadeng.util;

import java.io.Serializable;
import java.util.Objects;

/** Two values, compared by value. */
public class Pair<A, B> implements Serializable {
    public final A v1;
    public final B v2;

    public Pair(A v1, B v2) {
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair<?, ?> p && Objects.equals(v1, p.v1) && Objects.equals(v2, p.v2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(v1, v2);
    }
}
