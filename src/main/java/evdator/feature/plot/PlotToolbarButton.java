package evdator.feature.plot;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;

/** Toolbar button whose popup lists the plot actions of every IPlotSrc. */
public class PlotToolbarButton extends JButton {
    public PlotToolbarButton() {
        super(Intl.intl("Plot"), ShowTimeHistoryPlots.ICON);
        addActionListener(e -> {
            GroupedSequence root = new GroupedSequence("plot", 0, null);
            for (IPlotSrc src : EvdatorApp.getEvdatorApp().getComps(IPlotSrc.class)) {
                src.addPlotActions(root);
            }
            JPopupMenu popup = new JPopupMenu();
            for (Object item : root.getItems()) {
                if (item instanceof Action a) {
                    popup.add(a);
                } else if (item instanceof JComponent c) {
                    popup.add(c);
                }
            }
            popup.show(this, 0, getHeight());
        });
    }
}
