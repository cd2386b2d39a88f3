/*
 * Declares the property keys that results nodes carry. Raw project data, anchor points, directions
 * and the data table are plain typed props. Values shown to the user are built from a key, a
 * default, a localized label and a description, in some cases with a unit type, and converted with
 * attrToProp. In this package, EventHandler sets IS_STALE and OpenFileAction reads STR_CONTENT.
 */
package evdator.feature.results;

import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.TypedProps;

import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.feature.props.DisplayProp;
import evdator.feature.props.DisplayProps;
import evdator.io.contamx.PrjData;
import evdator.unitsystem.MerlinUnitType;

public class NodeProps {
   /**
    * Holds the project data a results node came from; no default is given.
    */
   protected static final TypedProp<PrjData> PRJDATA = TypedProps.newProp("prjdata.input", PrjData.class);
   /**
    * Holds the path of the output file; the default is empty.
    */
   protected static final DisplayProp<String> STR_PATH = DisplayProps.build(
         "output.file.path", String.class, "", Intl.intl("File Path"), Intl.intl("Path to the CONTAM output file.")
      )
      .attrToProp();
   protected static final TypedProp<DataTable> DATA_TABLE = TypedProps.newProp("output.dt.table", DataTable.class);
   /**
    * Holds the full text of the output file. OpenFileAction shows it HTML-escaped inside a pre
    * block for TextData nodes.
    */
   protected static final DisplayProp<String> STR_CONTENT = DisplayProps.build(
         "output.file.content", String.class, "", Intl.intl("File Contents"), Intl.intl("Contents of the CONTAM output file.")
      )
      .attrToProp();
   /**
    * Set to true when the run reported an error; the default is false.
    */
   protected static final DisplayProp<Boolean> HAS_ERROR = DisplayProps.build(
         "output.file.error",
         Boolean.class,
         false,
         Intl.intl("Has Error"),
         Intl.intl("Whether or not this simulation output reported an error.")
      )
      .attrToProp();
   /**
    * Defaults to true and is tagged with EvdatorData.VISIBILITY_MARKER.
    */
   protected static final TypedProp<Boolean> IS_VISIBLE = TypedProps.newProp("output.visible", true, EvdatorData.VISIBILITY_MARKER);
   /**
    * Defaults to false. EventHandler sets it to true on every simulation root once input changes
    * after a run.
    */
   protected static final DisplayProp<Boolean> IS_STALE = DisplayProps.build(
         "output.stale", false, Intl.intl("Stale"), Intl.intl("Whether or not these results are up to date with the latest input.")
      )
      .attrToProp();
   protected static final DisplayProp<String> SIMULATION_NAME = DisplayProps.build(
         "output.simulation.name", "", Intl.intl("Simulation Name"), Intl.intl("Name of the simulation that created these results.")
      )
      .attrToProp();
   /**
    * Pressure difference, defaulting to 0 Pa and shown with the pressure unit type.
    */
   protected static final DisplayProp<UnitDouble> DP = DisplayProps.build(
         "output.dp", new UnitDouble(0.0, SI.PASCAL), Intl.intl("dP"), Intl.intl("Differential Pressure"), MerlinUnitType.PRESSURE
      )
      .attrToProp();
   /**
    * The anchor point and direction used with DP; neither has a default.
    */
   protected static final TypedProp<Point3d> DP_ROOT = TypedProps.newProp("output.dp.root", Point3d.class);
   protected static final TypedProp<Vector3d> DP_DIR = TypedProps.newProp("output.dp.dir", Vector3d.class);
   /**
    * Primary flow, kept in kg/s (0 by default) and shown with the flow unit type.
    */
   protected static final DisplayProp<UnitDouble> FLOW0 = DisplayProps.build(
         "output.flow0",
         new UnitDouble(0.0, SI.KILOGRAM.divide(SI.SECOND)),
         Intl.intl("Flow0"),
         Intl.intl("Primary Flow"),
         MerlinUnitType.FLOW
      )
      .attrToProp();
   /**
    * The anchor point and direction used with FLOW0, again without defaults.
    */
   protected static final TypedProp<Point3d> FLOW0_ROOT = TypedProps.newProp("output.flow0.root", Point3d.class);
   protected static final TypedProp<Vector3d> FLOW0_DIR = TypedProps.newProp("output.flow0.dir", Vector3d.class);
   /**
    * Temperature, pressure and density carry SI defaults of zero and an empty description.
    */
   protected static final DisplayProp<UnitDouble> TEMPERATURE = DisplayProps.build(
         "output.temperature", new UnitDouble(0.0, SI.CELSIUS), Intl.intl("Temperature"), "", MerlinUnitType.TEMPERATURE
      )
      .attrToProp();
   protected static final DisplayProp<UnitDouble> PRESSURE = DisplayProps.build(
         "output.pressure", new UnitDouble(0.0, SI.PASCAL), Intl.intl("Pressure"), "", MerlinUnitType.PRESSURE
      )
      .attrToProp();
   protected static final DisplayProp<UnitDouble> DENSITY = DisplayProps.build(
         "output.density", new UnitDouble(0.0, SI.KILOGRAM.divide(SI.METER.pow(3))), Intl.intl("Density"), "", MerlinUnitType.DENSITY
      )
      .attrToProp();
   /**
    * A map from name to value with a null default. buildGeneric is given the raw Map.class, so the
    * full generic type is stated in the explicit type argument.
    */
   protected static final DisplayProp<Map<String, Double>> CONCENTRATIONS = DisplayProps.<Map<String, Double>>buildGeneric(
         "output.concentrations", Map.class, null, Intl.intl("Concentrations"), ""
      )
      .attrToProp();
}
