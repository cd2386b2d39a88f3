package evdator.feature.flowpaths;

import java.util.Comparator;

import evdator.EntryPointHelper;
import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.feature.comps.DefaultCompositeDataModel;

/** Data model of the flow elements: a FlowElementRoot that starts with the default area-area element. */
public class FlowElementData extends DefaultCompositeDataModel<FlowElementRoot, FlowElement> {
    public static final String GUID = "flowelements.data";

    public FlowElementData() {
        super(() -> {
            FlowElementRoot root = new FlowElementRoot();
            root.add(newElement(Intl.intl("Default Area-Area"), FlowElementRoot.Default.AREA_AREA));
            return root;
        }, GUID, 46);
        addEntryPoint(EntryPointHelper.rootEP(FlowElementRoot.class, null));
        addEntryPoint(EntryPointHelper.objectEP(GUID, FlowElement.class, null, Intl.intl("Flow Element")));
    }

    /** A leakage-area-per-area element (FlowElement's defaults); {@code def} marks a built-in default (null for none). */
    public static FlowElement newElement(String name, FlowElementRoot.Default def) {
        FlowElement elem = new FlowElement(name);
        elem.set(FlowElement.DEFAULT_TYPE, def);
        return elem;
    }

    /** The element new flow paths use: the default area-area element, else the first element. */
    public static FlowElement getDefault(EvdatorData md) {
        FlowElementRoot root = md.getComponentData(GUID);
        return root.flatten(FlowElement.class).stream()
            .min(Comparator.comparing(e -> e.get(FlowElement.DEFAULT_TYPE) != FlowElementRoot.Default.AREA_AREA))
            .orElse(null);
    }
}
