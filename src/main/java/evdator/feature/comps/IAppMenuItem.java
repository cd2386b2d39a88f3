package evdator.feature.comps;

import thunderheadeng.util.GroupedSequence;

/** Contributes items to the main menu nodes (file, edit, model, simulation, results, help). */
@FunctionalInterface
public interface IAppMenuItem {
    void addMenuItems(GroupedSequence root);
}
