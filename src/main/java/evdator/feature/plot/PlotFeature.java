/*
 * Bundles the five fixed time-history plot items, the per-contaminant plot menus and the plot
 * toolbar button into one Feature.
 */
package evdator.feature.plot;

import evdator.feature.Feature;

/** Provides plot UI.
 */
public class PlotFeature {
    public static Feature create() {
        return new Feature(
            ShowTimeHistoryPlots.ITEM_PLOT_PRIMARY_FLOWS,
            ShowTimeHistoryPlots.ITEM_PLOT_PRESSURE_DIFF,
            ShowTimeHistoryPlots.ITEM_PLOT_TEMPERATURE,
            ShowTimeHistoryPlots.ITEM_PLOT_PRESSURE,
            ShowTimeHistoryPlots.ITEM_PLOT_DENSITY,
            new ShowContaminantTimeHistoryPlots(),
            new PlotToolbarButton());
    }
}
