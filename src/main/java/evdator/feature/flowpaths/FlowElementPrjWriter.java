package evdator.feature.flowpaths;

import java.util.Map;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.feature.comps.IPrjDataWriter;
import evdator.io.contamx.PrjData;

/** Writes one airflow element record per flow element, before the flow paths that refer to them. */
public class FlowElementPrjWriter implements IPrjDataWriter {
    @Override
    public Order getOrder() {
        return Order.NORMAL;
    }

    @Override
    public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData) {
        FlowElementRoot root = md.getComponentData(FlowElementData.GUID);
        for (FlowElement elem : root.flatten(FlowElement.class)) {
            prjData.add(prjData.airFlowElemList, new PrjData.AirFlowElem(elem));
        }
    }
}
