/*
 * Manages one feature's root composite. init and reset store a fresh root from the supplier under
 * the GUID, loadFrom carries the root over from another model, and addTreeRoots puts it into the
 * tree at the given sequence position. Entry points are collected by addEntryPoint and all
 * registered together by registerEntryPointData.
 */
package evdator.feature.comps;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import thunderheadeng.util.GroupedSequence;

import evdator.EntryPointHelper;
import evdator.data.EvdatorData;

/** Data model of a feature whose data is one root composite stored under a GUID. */
public class DefaultCompositeDataModel<RootT, ObjT> implements IDataModel {
    private final Supplier<RootT> d_newRoot;
    private final String d_guid;
    /**
     * Position passed to GroupedSequence when the root is added to the tree.
     */
    private final int d_seq;
    private final List<EntryPointHelper<?>> d_eps = new ArrayList<>();

    public DefaultCompositeDataModel(Supplier<RootT> newRoot, String guid, int seq) {
        d_newRoot = newRoot;
        d_guid = guid;
        d_seq = seq;
    }

    /**
     * Returns the helper so the caller can keep it; entry points must be added before
     * registerEntryPointData, which registers only those present at that time.
     */
    public <X> EntryPointHelper<X> addEntryPoint(EntryPointHelper<X> helper) {
        d_eps.add(helper);
        return helper;
    }

    @Override
    public void init(EvdatorData md) {
        md.setComponentData(d_guid, d_newRoot.get());
    }

    @Override
    public void reset(EvdatorData md) {
        init(md);
    }

    @Override
    public void loadFrom(EvdatorData src, EvdatorData dest) {
        Object root = src.getComponentData(d_guid);
        // A source with no root under this GUID gives the destination a new empty root instead of
        // null.
        dest.setComponentData(d_guid, root != null ? root : d_newRoot.get());
    }

    @Override
    public void addTreeRoots(EvdatorData md, GroupedSequence roots) {
        roots.add(d_seq, md.getComponentData(d_guid));
    }

    @Override
    public void registerEntryPointData() {
        d_eps.forEach(EntryPointHelper::register);
    }
}
