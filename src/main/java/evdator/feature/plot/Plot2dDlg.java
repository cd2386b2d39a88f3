/*
 * Shows results as a time-history chart. open maps the plot mode to a series key and a title. It
 * then walks each simulation in the results root, and for each leaf of the matching kind that has
 * that series it builds an XYSeries and a checkbox. Each box adds its series to, or removes it
 * from, one shared XYSeriesCollection, which the JFreeChart line chart displays, so toggling a box
 * updates the chart directly. The dialog disposes itself when closed.
 */
package evdator.feature.plot;

import java.awt.GridLayout;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import thunderheadeng.util.Pair;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.data.IMerlinObj;
import evdator.feature.results.DataNode;

/** Time-history plot of results: a checklist of the mode's series beside a line chart of the checked ones. */
public class Plot2dDlg extends JDialog {
    private final EvdatorData d_md;

    public Plot2dDlg(EvdatorData md) {
        super(EvdatorApp.getEvdatorApp().getMainFrame());
        d_md = md;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** Lists every series of the mode (simulation × leaf), checks the selected pairs and shows the dialog. */
    public void open(PlotModeDesc mode, Set<Pair<DataNode.SimulationRoot, IMerlinObj>> selected) {
        // desc[0] is the key passed to getSeries and desc[1] the title. The switch expression has
        // no default, so every PlotModeType needs a case. For concentration the species is both
        // the key and part of the label: "CO2" gives key "CO2" and title "CO2 Concentration".
        String[] desc = switch (mode.type()) {
            case PRIMARY_FLOW -> new String[] { "Flow0", Intl.intl("Primary Flow (kg/s)") };
            case PRESSURE_DIFF -> new String[] { "dP", Intl.intl("Differential Pressure (Pa)") };
            case ZONE_TEMP -> new String[] { "T", Intl.intl("Zone Temperature (K)") };
            case ZONE_PRESSURE -> new String[] { "P", Intl.intl("Zone Pressure (Pa)") };
            case ZONE_DENSITY -> new String[] { "Density", Intl.intl("Zone Density (kg/m³)") };
            case ZONE_CONCENTRATION -> new String[] { mode.species(), String.format(Intl.intl("%s Concentration"), mode.species()) };
        };
        // Flow and pressure-difference modes read VisLeaf leaves; every zone mode reads
        // ZoneVisLeaf leaves.
        Class<? extends DataNode.Leaf> kind = mode.type() == PlotModeDesc.PlotModeType.PRIMARY_FLOW || mode.type() == PlotModeDesc.PlotModeType.PRESSURE_DIFF
            ? DataNode.VisLeaf.class
            : DataNode.ZoneVisLeaf.class;
        XYSeriesCollection data = new XYSeriesCollection();
        JPanel list = new JPanel(new GridLayout(0, 1));
        DataNode.ResultsRoot root = d_md.getComponentData("results.data");
        for (DataNode.SimulationRoot sim : root.flatten(DataNode.SimulationRoot.class)) {
            for (DataNode.Leaf leaf : sim.flatten(kind)) {
                double[] values = leaf.getSeries(desc[0]);
                // A leaf without this series gets no checkbox and no series.
                if (values == null) {
                    continue;
                }
                XYSeries series = new XYSeries(sim.getName() + ": " + leaf.getName());
                // The i-th value is paired with the i-th entry of leaf.getTimes().
                for (int i = 0; i < values.length; i++) {
                    series.add(leaf.getTimes()[i], values[i]);
                }
                JCheckBox box = new JCheckBox((String) series.getKey(),
                    selected.contains(new Pair<>(sim, leaf)) || selected.contains(new Pair<>(sim, leaf.getObj())));
                // Keeps the collection in step with the box, so the chart shows exactly the
                // checked series.
                Runnable sync = () -> {
                    if (box.isSelected()) {
                        data.addSeries(series);
                    } else {
                        data.removeSeries(series);
                    }
                };
                box.addActionListener(e -> sync.run());
                // Run once now so series that start checked appear as soon as the dialog opens.
                sync.run();
                list.add(box);
            }
        }
        // desc[1] serves as the window title, chart title and y-axis label.
        setTitle(desc[1]);
        JScrollPane names = new JScrollPane(list);
        // As wide as the names even when the chart's preferred width alone exceeds the dialog's.
        names.setMinimumSize(names.getPreferredSize());
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, names,
            new ChartPanel(ChartFactory.createXYLineChart(desc[1], Intl.intl("Time (s)"), desc[1], data))));
        setVisible(true);
    }
}
