/*
 * A model object named Weather that carries three wind-pressure settings as static props built
 * with the library's newProp. Their defaults are a terrain constant of 1.0, a roof wall height of
 * 10 m and a velocity profile exponent of 0.14.
 */
package evdator.feature.weather;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.TypedProps;

import evdator.Intl;
import evdator.data.NamedMerlinObj;

/** Weather settings used for the wind pressure ("Weather.data"). */
public class WeatherProps extends NamedMerlinObj {
    private static final long serialVersionUID = 1L;

    public static final TypedProp<Double> localTerrainConst = TypedProps.newProp("Weather.localTerrainConst", 1.0);
    public static final TypedProp<UnitDouble> roofWallHeight = TypedProps.newProp("Weather.roofWallHeight", new UnitDouble(10, SI.METER));
    public static final TypedProp<Double> velocityProfileExpo = TypedProps.newProp("Weather.velocityProfileExpo", 0.14);

    public WeatherProps() {
        super(Intl.intl("Weather"));
    }
}
