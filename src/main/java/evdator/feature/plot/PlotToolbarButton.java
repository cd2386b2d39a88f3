/*
 * Provides a toolbar button that rebuilds its popup on every click. It gathers the plot actions of
 * each IPlotSrc component into a fresh GroupedSequence, turns that into menu items and shows the
 * popup below the button.
 */
package evdator.feature.plot;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.gui.MainFrame;

/** Toolbar button whose popup lists the plot actions of every IPlotSrc. */
public class PlotToolbarButton extends JButton {
    public PlotToolbarButton() {
        super(Intl.intl("Plot"), ShowTimeHistoryPlots.ICON);
        addActionListener(e -> {
            // Built on every click, so the popup reflects the sources and their state at that
            // moment.
            GroupedSequence root = new GroupedSequence("plot", 0, null);
            for (IPlotSrc src : EvdatorApp.getEvdatorApp().getComps(IPlotSrc.class)) {
                src.addPlotActions(root);
            }
            JPopupMenu popup = new JPopupMenu();
            MainFrame.addItems(popup, root);
            // A y offset of getHeight places the popup's top at the button's bottom edge.
            popup.show(this, 0, getHeight());
        });
    }
}
