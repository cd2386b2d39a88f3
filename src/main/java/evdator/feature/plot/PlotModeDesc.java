/*
 * Pairs a plot type with a species name, which matters only for zone concentration plots.
 */
package evdator.feature.plot;

/** Describes the mode of a time history plot.
 */
public record PlotModeDesc(PlotModeType type, String species) {
    /**
     * Defaults the species to an empty string; when assertions are enabled, the assert rejects
     * concentration mode, which needs a real species.
     */
    public PlotModeDesc(PlotModeType type) {
        this(type, "");
        assert type != PlotModeType.ZONE_CONCENTRATION;
    }

    public static enum PlotModeType {
        PRIMARY_FLOW,
        PRESSURE_DIFF,
        ZONE_TEMP,
        ZONE_PRESSURE,
        ZONE_DENSITY,
        ZONE_CONCENTRATION,
    }
}
