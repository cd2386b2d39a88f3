// Stand-in for the old JScience NonSI: the non-SI units the program uses.
package org.jscience.physics.units;

/** Non-SI units. */
public final class NonSI {
    public static final Unit<?> MINUTE = new Unit<>("min", 60, 0, 0, 0, 1, 0);
    public static final Unit<?> DEGREE_ANGLE = new Unit<>("°", Math.PI / 180, 0, 0, 0, 0, 0);
}
