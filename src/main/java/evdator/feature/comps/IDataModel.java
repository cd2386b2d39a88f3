/*
 * Hooks a feature's data into the shared model: creating, resetting and copying its component
 * data, listing tree roots and registering entry points.
 */
package evdator.feature.comps;

import thunderheadeng.util.GroupedSequence;

import evdator.data.EvdatorData;

/** Lifecycle of one feature's component data. */
public interface IDataModel {
    void init(EvdatorData md);

    void reset(EvdatorData md);

    void loadFrom(EvdatorData src, EvdatorData dest);

    void addTreeRoots(EvdatorData md, GroupedSequence roots);

    void registerEntryPointData();
}
