package evdator.feature.results;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jscience.physics.units.SI;

import thunderheadeng.animate.DefaultFrameSrc;
import thunderheadeng.animate.InterpInfo;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.theUtil;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;
import evdator.feature.props.PropertyDefs;

/** A node of the results tree; its props are the NodeProps keys. */
public abstract class DataNode extends Composite<DataNode> {
    static final PropertyDefs<DataNode> PROP_TYPES = new PropertyDefs<>(NamedMerlinObj.PROP_TYPES);

    static {
        PROP_TYPES.storeAsPlainOldData(NodeProps.IS_VISIBLE);
    }

    /** The props each kind of node holds, after DataNode's. */
    private static final Map<Class<?>, PropertyDefs<DataNode>> KIND_PROP_TYPES = Map.of(
        SimulationRoot.class, defs(NodeProps.SIMULATION_NAME, NodeProps.HAS_ERROR, NodeProps.IS_STALE),
        TextData.class, defs(NodeProps.STR_PATH),
        VisLeaf.class, defs(NodeProps.DP, NodeProps.FLOW0),
        ZoneVisLeaf.class, defs(NodeProps.TEMPERATURE, NodeProps.PRESSURE, NodeProps.DENSITY, NodeProps.CONCENTRATIONS));

    private static PropertyDefs<DataNode> defs(TypedProp<?>... props) {
        PropertyDefs<DataNode> defs = new PropertyDefs<>(PROP_TYPES);
        for (TypedProp<?> p : props) {
            defs.storeAsPlainOldData(p);
        }
        return defs;
    }

    DataNode(String name) {
        super(name);
    }

    @Override
    protected PropertyDefs<DataNode> getPropertyDefs() {
        return KIND_PROP_TYPES.getOrDefault(getClass(), PROP_TYPES);
    }

    /** Visible when this node and all its ancestors are. */
    public boolean isVisible() {
        return get(NodeProps.IS_VISIBLE) && (!(getParent() instanceof DataNode parent) || parent.isVisible());
    }

    /** The root of the results tree; from the first batch on, its first children are the two merged tables. */
    public static class ResultsRoot extends DataNode {
        public MergedData linkPathData;
        public MergedData nodeZoneFlows;

        public ResultsRoot() {
            super(Intl.intl("Results"));
        }

        /** Removes the simulations and starts the two tables empty. */
        @Override
        public void clear() {
            super.clear();
            add(linkPathData = new MergedData(Intl.intl("Link-Path Flows"), "Simulation", "Time", "Path", "dP", "Flow0", "Flow1"));
            add(nodeZoneFlows = new MergedData(Intl.intl("Node-Zone Flows"), "Simulation", "Time", "Zone", "Temperature", "Pressure", "Density"));
        }

        /** Takes the content of src. */
        public void restoreFrom(ResultsRoot src) {
            super.clear();
            linkPathData = src.linkPathData;
            nodeZoneFlows = src.nodeZoneFlows;
            for (DataNode node : new ArrayList<>(src.getChildren())) {
                src.remove(node);
                add(node);
            }
        }
    }

    /** The results of one simulation run. */
    public static class SimulationRoot extends DataNode {
        public SimulationRoot(String name) {
            super(name);
        }
    }

    /** A group of leaves. */
    public static class VisRoot extends DataNode {
        public VisRoot(String name) {
            super(name);
        }
    }

    /** A text output file. */
    public static class TextData extends DataNode {
        public TextData(String name, String path, String content) {
            super(name);
            set(NodeProps.STR_PATH, path);
            set(NodeProps.STR_CONTENT, content);
        }
    }

    /** A table merged from the runs. */
    public static class MergedData extends DataNode {
        public MergedData(String name, String... cols) {
            super(name);
            set(NodeProps.DATA_TABLE, new DataTable(cols));
        }

        public DataTable getData() {
            return get(NodeProps.DATA_TABLE);
        }
    }

    /** A leaf holding time series of one model object, by series name. */
    public abstract static class Leaf extends DataNode {
        private final IMerlinObj d_obj;
        private final double[] d_times;
        final Map<String, double[]> d_series = new LinkedHashMap<>();

        Leaf(String name, IMerlinObj obj, double[] times) {
            super(name);
            d_obj = obj;
            d_times = times;
        }

        /** The model object the results are of. */
        public IMerlinObj getObj() {
            return d_obj;
        }

        public double[] getTimes() {
            return d_times;
        }

        /** The series of that name, or null. */
        public double[] getSeries(String name) {
            return d_series.get(name);
        }
    }

    /** Results of a flow path: series "dP" (Pa) and "Flow0" (kg/s). */
    public static class VisLeaf extends Leaf {
        public VisLeaf(String name, IMerlinObj path, double[] times, double[] dP, double[] flow0) {
            super(name, path, times);
            d_series.put("dP", dP);
            d_series.put("Flow0", flow0);
        }

        public double[] getDifferentialPressures() {
            return getSeries("dP");
        }

        public double[] getPrimaryFlows() {
            return getSeries("Flow0");
        }

        /** Sets DP and FLOW0 to the interpolated values. */
        public void setAnimationData(double dP, double dPInterp, double flow0, double flow0Interp) {
            set(NodeProps.DP, new UnitDouble(dPInterp, SI.PASCAL));
            set(NodeProps.FLOW0, new UnitDouble(flow0Interp, SI.KILOGRAM.divide(SI.SECOND)));
        }
    }

    /** Results of a zone: series "T" (K), "P" (Pa), "Density" (kg/m³), then one per species. */
    public static class ZoneVisLeaf extends Leaf {
        public ZoneVisLeaf(String name, IMerlinObj room, double[] times, Map<String, double[]> series) {
            super(name, room, times);
            d_series.putAll(series);
        }

        /** Sets TEMPERATURE, PRESSURE, DENSITY and CONCENTRATIONS to the series interpolated at time t (s). */
        public void setAnimationData(double t) {
            DefaultFrameSrc<Integer> frames = new DefaultFrameSrc<>();
            for (int i = 0; i < getTimes().length; i++) {
                int ix = i;
                frames.computeFrame(getTimes()[i], (x, f) -> ix);
            }
            InterpInfo<Integer> ii = frames.getFrames(t);
            Map<String, Double> v = new LinkedHashMap<>();
            d_series.forEach((k, s) -> v.put(k, theUtil.lerp(s[ii.frame1()], s[ii.frame2()], ii.interpT())));
            set(NodeProps.TEMPERATURE, new UnitDouble(v.remove("T"), SI.KELVIN));
            set(NodeProps.PRESSURE, new UnitDouble(v.remove("P"), SI.PASCAL));
            set(NodeProps.DENSITY, new UnitDouble(v.remove("Density"), SI.KILOGRAM.divide(SI.METER.pow(3))));
            set(NodeProps.CONCENTRATIONS, v);
        }

        public Collection<String> getConcentrationKeys() {
            List<String> keys = new ArrayList<>(d_series.keySet());
            return keys.subList(3, keys.size());
        }
    }
}
