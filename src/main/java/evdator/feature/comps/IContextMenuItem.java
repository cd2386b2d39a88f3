package evdator.feature.comps;

import thunderheadeng.util.GroupedSequence;

/** Contributes items to the tree's context menu (nodes edit, results). */
public interface IContextMenuItem {
    void addContextMenuItem(GroupedSequence root);
}
