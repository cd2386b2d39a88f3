package evdator.feature.plot;

import thunderheadeng.util.GroupedSequence;

/** Offers plot actions, e.g. to the toolbar's plot button. */
public interface IPlotSrc {
    void addPlotActions(GroupedSequence root);
}
