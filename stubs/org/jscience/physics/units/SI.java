// Stand-in for the old JScience SI: the SI units the program uses.
package org.jscience.physics.units;

/** SI units (exponents of m, kg, s, K). */
public final class SI {
    public static final Unit<?> METER = new Unit<>("m", 1, 0, 1, 0, 0, 0);
    public static final Unit<?> KILOGRAM = new Unit<>("kg", 1, 0, 0, 1, 0, 0);
    public static final Unit<?> GRAM = new Unit<>("g", 1e-3, 0, 0, 1, 0, 0);
    public static final Unit<?> SECOND = new Unit<>("s", 1, 0, 0, 0, 1, 0);
    public static final Unit<?> KELVIN = new Unit<>("K", 1, 0, 0, 0, 0, 1);
    public static final Unit<?> CELSIUS = new Unit<>("°C", 1, 273.15, 0, 0, 0, 1);
    public static final Unit<?> PASCAL = new Unit<>("Pa", 1, 0, -1, 1, -2, 0);

    /** The unit times 1000, symbol prefixed with "k". */
    public static <Q> Unit<Q> KILO(Unit<Q> u) {
        return new Unit<>("k" + u.symbol, u.scale * 1000, u.offset, u.dims);
    }
}
