package evdator.feature.flowpaths;

/** How a flow path was first connected: unknown, zone-zone or zone-ambient. */
public enum FlowPathInitConnection {
    UnSet, IntInt, IntExt;

    public boolean isExterior() {
        return this == IntExt;
    }
}
