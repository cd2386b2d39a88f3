// Stand-in for the old JScience Unit: dimension exponents (m, kg, s, K), scale and offset to SI.
package org.jscience.physics.units;

import java.io.Serializable;
import java.util.Arrays;

/** A unit: SI value = value·scale + offset; units with the same exponents are compatible. */
public class Unit<Q> implements Serializable {
    public static final Unit<?> ONE = new Unit<>("", 1, 0, 0, 0, 0, 0);
    final String symbol;
    final double scale;
    final double offset;
    final int[] dims;

    Unit(String symbol, double scale, double offset, int... dims) {
        this.symbol = symbol;
        this.scale = scale;
        this.offset = offset;
        this.dims = dims;
    }

    public Unit<?> divide(Unit<?> u) {
        int[] d = dims.clone();
        for (int i = 0; i < d.length; i++) d[i] -= u.dims[i];
        return new Unit<>(symbol + "/" + group(u.symbol), scale / u.scale, 0, d);
    }

    public Unit<?> pow(int n) {
        int[] d = dims.clone();
        for (int i = 0; i < d.length; i++) d[i] *= n;
        return new Unit<>(group(symbol) + (n == 2 ? "²" : n == 3 ? "³" : "^" + n), Math.pow(scale, n), 0, d);
    }

    public boolean isCompatible(Unit<?> u) {
        return Arrays.equals(dims, u.dims);
    }

    /** The value v of this unit expressed in unit u. */
    public double convert(double v, Unit<?> u) {
        return (v * scale + offset - u.offset) / u.scale;
    }

    private static String group(String s) {
        return s.contains("/") ? "(" + s + ")" : s;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Unit<?> u && isCompatible(u) && u.scale == scale && u.offset == offset;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(dims) + Double.hashCode(scale) + Double.hashCode(offset);
    }

    @Override
    public String toString() {
        return symbol;
    }
}
