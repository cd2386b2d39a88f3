package evdator.feature.flowpaths;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.dependencies.DLink;
import thunderheadeng.dependencies.DepCallback;
import thunderheadeng.dependencies.IDirectDependent;
import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.nmt.Model;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPropsSrc;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.ISurrogate;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Predicates;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.QuadFunction;
import thunderheadeng.util.TriFunction;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.ISchematicObj;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.data.schematics.geom.ISchematicRoomColorSrc;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.data.value.Schedule;
import evdator.feature.props.DisplayProp;
import evdator.feature.props.DisplayProps;
import evdator.feature.props.PropertyDefs;
import evdator.feature.props.TypedProps;
import evdator.feature.tags.Tag;
import evdator.feature.tags.TagsUtil;
import evdator.feature.windprofiles.WindProfile;
import evdator.geom.GeomUtil;
import evdator.geom.Geometry;
import evdator.geom.IMerlinDispProps;
import evdator.io.EvdatorIO;
import evdator.io.EvdatorOIS;
import evdator.util.Dependencies;

public class FlowPath extends NamedMerlinObj implements Serializable, ISchematicObj, ISurrogate, IEventObserver,
		ISchematicRoomColorSrc, IDirectDependent<EvdatorData> {
	private static final long												serialVersionUID			= 1L;

	// Allow parent storage to access non-public members.
	public static final PropertyDefs<FlowPath> PROP_TYPES = new PropertyDefs<>(
					new PropertyDefs.Storage(
							obj -> ((FlowPath) obj).d_properties,
							obj -> ((FlowPath) obj).d_transientProps,
							obj -> {
								((FlowPath) obj).d_properties = new PropertySet();
								((FlowPath) obj).d_transientProps = new PropertySet();
							}),
					NamedMerlinObj.PROP_TYPES)
			.attrDefaults(Object.class,
					dattrs -> dattrs
							.attrSurrogateEquals(null));

	public static final TypedProp<Boolean>									VISIBILITY					= PROP_TYPES
			.storeAsPlainOldData(EvdatorData.VISIBILITY)
			.attrFinish();

	public static final TypedProp<String>									DESC						= DisplayProps.build(
			"FlowPath.DESC",
			"",
			Intl.intl("Description"),
			"")
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<UnitDouble>								SIZE						= TypedProps.build(
			"FlowPath.SIZE",
			new UnitDouble(
					1,
					SI.METER))
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<Point3d>									START_LOCATION				= TypedProps.build(
			"FlowPath.START_LOCATION",
			Point3d.class,
			new Point3d(
					0,
					0,
					0))
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFireEvents(getTopoFireEvents())
			.attrFinish();

	public static final TypedProp<Vector3d>									START_NORMAL				= TypedProps.build(
			"FlowPath.START_NORMAL",
			Vector3d.class,
			new Vector3d(
					0,
					0,
					0))
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<ISchematicRoom>							START_COMP					= TypedProps
			.build(
					"FlowPath.START_COMP",
					ISchematicRoom.class)
			.attrStoreAsTopology(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<ISchematicRoom.IWallComponent>			START_WALL					= TypedProps.build(
			"FlowPath.START_WALL",
			ISchematicRoom.IWallComponent.class)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<Point3d>									END_LOCATION				= TypedProps.build(
			"FlowPath.END_LOCATION",
			Point3d.class,
			new Point3d(
					0,
					0,
					0))
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFireEvents(getTopoFireEvents())
			.attrFinish();

	public static final TypedProp<Vector3d>									END_NORMAL					= TypedProps.build(
			"FlowPath.END_NORMAL",
			Vector3d.class,
			new Vector3d(
					0,
					0,
					0))
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<ISchematicRoom>							END_COMP					= TypedProps.build(
			"FlowPath.END_COMP",
			ISchematicRoom.class)
			.attrStoreAsTopology(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<ISchematicRoom.IWallComponent>			END_WALL					= TypedProps.build(
			"FlowPath.END_WALL",
			ISchematicRoom.IWallComponent.class)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	/**
	 * Derived and read-only. It is recomputed whenever either end's room, location or wall
	 * changes.
	 */
	public static final TypedProp<ISchematicRoom>							START_ZONE					= TypedProps
			.build(
					"FlowPath.START_ZONE",
					ISchematicRoom.class)
			.attrStoreAsReadOnly(PROP_TYPES)
			.attrGetter(
					FlowPath::getStartZone,
					START_COMP,
					START_LOCATION,
					START_WALL,
					END_COMP,
					END_LOCATION,
					END_WALL)
			.attrFinish();

	public static final TypedProp<ISchematicRoom>							END_ZONE					= TypedProps
			.build(
					"FlowPath.END_ZONE",
					ISchematicRoom.class)
			.attrStoreAsReadOnly(PROP_TYPES)
			.attrGetter(
					FlowPath::getEndZone,
					START_COMP,
					START_LOCATION,
					START_WALL,
					END_COMP,
					END_LOCATION,
					END_WALL)
			.attrFinish();

	public static final TypedProp<Boolean>									OVERWRITE_MULTIPLIER		= TypedProps.build(
			"FlowPath.OVERWRITE_MULTIPLIER",
			true)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	private static final TypedProp<FlowElement>								STORED_FLOW_ELEMENT			= TypedProps
			.build(
					"FlowPath.FLOW_ELEMENT",
					FlowElement.class)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrDependency(
					prop -> Dependencies.newDependencyAsValue(
							prop,
							DLink.STRONG,
							FlowElement.class,
							Predicates.alwaysTrue()))
			.attrFinish();

	/**
	 * Writes go through setFlowElement so the overwrite-multiplier hint is applied. Undo therefore
	 * restores both the stored element and OVERWRITE_MULTIPLIER.
	 */
	public static final TypedProp<FlowElement>								FLOW_ELEMENT				= TypedProps
			.build(
					"FlowPath.PRESENTED_FLOW_ELEMENT",
					FlowElement.class)
			.attrStoreAsWrapper(PROP_TYPES)
			.attrGetter(
					fp -> fp.get(STORED_FLOW_ELEMENT),
					STORED_FLOW_ELEMENT)
			.attrSetter(
					(
							fp,
							e) -> fp.setFlowElement(e))
			.attrUndoPropRestore(
					STORED_FLOW_ELEMENT,
					OVERWRITE_MULTIPLIER)
			.attrFinish();

	private static final TypedProp<UnitDouble>								STORED_MULTIPLIER			= TypedProps
			.build(
					"FlowPath.MULTIPLIER",
					new UnitDouble(
							1,
							Unit.ONE))
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	/**
	 * Read as a derived value that changes with the flow element and either end's room or wall.
	 * Writes set only the stored value and have effect only while OVERWRITE_MULTIPLIER is on and
	 * the units fit.
	 */
	public static final TypedProp<UnitDouble>								MULTIPLIER					= TypedProps
			.build(
					"FlowPath.PRESENTED_MULTIPLIER",
					STORED_MULTIPLIER.defVal)
			.attrStoreAsWrapper(PROP_TYPES)
			.attrGetter(
					FlowPath::getMultiplier,
					STORED_MULTIPLIER,
					OVERWRITE_MULTIPLIER,
					FLOW_ELEMENT,
					START_COMP,
					START_WALL,
					END_COMP,
					END_WALL)
			.attrSetter(
					(
							fp,
							m) -> fp.set(
									STORED_MULTIPLIER,
									m))
			.attrUndoPropRestore(STORED_MULTIPLIER)
			.attrFinish();

	public static final DisplayProp<Schedule>								SCHEDULE_MULTIPLIER			= DisplayProps
			.build(
					"FlowPath.SCHEDULE_MULTIPLIER",
					Schedule.class,
					Schedule.newConstant(new UnitDouble(
							1,
							Unit.ONE)),
					Intl.intl("Multiplier"),
					Intl.intl("Multiplier applied to the flow rate."))
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<Boolean>									OVERWRITE_COLOR				= TypedProps.build(
			"FlowPath.OVERWRITE_COLOR",
			false)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<Color>									STORED_COLOR				= TypedProps.build(
			"FlowPath.COLOR",
			Color.class,
			Color.RED)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	/**
	 * The setter writes STORED_COLOR but leaves OVERWRITE_COLOR unchanged. The displayed color
	 * changes only while that flag is true.
	 */
	public static final TypedProp<Color>									COLOR						= TypedProps.build(
			"FlowPath.DISPLAY_COLOR",
			Color.class,
			STORED_COLOR.defVal)
			.attrStoreAsWrapper(PROP_TYPES)
			.attrSetter(
					(prop,
							fp,
							c) -> fp.set(
									STORED_COLOR,
									c))
			.attrGetter(
					FlowPath::getColor,
					STORED_COLOR,
					OVERWRITE_COLOR,
					FLOW_ELEMENT)
			.attrUndoPropRestore(
					STORED_COLOR)
			.attrFinish();

	public static final TypedProp<Boolean>									DIRECTION					= TypedProps.build(
			"FlowPath.DIRECTION",
			false)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	public static final TypedProp<Boolean>									CONSTANT_WIND_PRESSURE		= TypedProps.build(
			"FlowPath.CONSTANT_WIND_PRESSURE",
			true)
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrFinish();

	/**
	 * Weak link to the profile. When the profile is replaced by null, constant wind pressure is
	 * switched back on. Undo entries for both properties are recorded before either is changed.
	 */
	public static final TypedProp<WindProfile>								WIND_PROFILE				= TypedProps.build(
			"FlowPath.WIND_PROFILE",
			WindProfile.class)
			.attrStoreAsPlainOldData(
					PROP_TYPES)
			.attrDependency(
					prop -> new DepCallback<>(
							DLink.WEAK,
							WindProfile.class,
							(vd,
									src,
									prof) -> Stream.of(prof),
							Predicates.alwaysTrue(),
							new DepCallback.ReplaceDep<>(
									(vd,
											src) -> ((FlowPath) src).get(prop),
									(vd,
											src,
											ref) -> {
										((FlowPath) src).insertUndoEntry_propRestore(prop);
										((FlowPath) src).insertUndoEntry_propRestore(CONSTANT_WIND_PRESSURE);
									},
									(vd,
											src,
											newVal) -> {
										((FlowPath) src).set(
												prop,
												newVal);
										if (newVal == null)
											((FlowPath) src).set(
													CONSTANT_WIND_PRESSURE,
													true);
									},
									(vd,
											src,
											val,
											old,
											repl) -> repl)))
			.attrFinish();

	public static final TypedProp<UnitDouble>								WIND_PRESSURE				= TypedProps.build(
			"FlowPath.WIND_PRESSURE",
			new UnitDouble(
					0,
					SI.PASCAL))
			.attrStoreAsPlainOldData(
					PROP_TYPES)
			.attrFinish();

	/**
	 * Taken from the start wall only. It reads 0° when the start end is not on a wall.
	 */
	public static final TypedProp<UnitDouble>								AZIMUTH						= TypedProps.build(
			"FlowPath.AZIMUTH",
			new UnitDouble(
					0,
					NonSI.DEGREE_ANGLE))
			.attrStoreAsReadOnly(PROP_TYPES)
			.attrGetter(
					FlowPath::getWallAzimuth,
					START_COMP,
					START_WALL)
			.attrFinish();

	/** Signed elevation of the path relative to the floor below its start location. Positive values indicate above floor. */
	public static final TypedProp<UnitDouble>								RELATIVE_ELEVATION			= TypedProps.build(
			"FlowPath.RELATIVE_ELEVATION",
			new UnitDouble(
					0,
					SI.METER))
			.attrStoreAsWrapper(
					PROP_TYPES)
			.attrGetter(
					FlowPath::getRelativeElevation,
					START_LOCATION,
					START_COMP,
					START_WALL)
			.attrSetter(
					FlowPath::setRelativeElevation)
			.attrFinish();

	public static final TypedProp<Set<Tag>>									TAGS						= TagsUtil.newTagsProp(PROP_TYPES);

	/**
	 * Read only through getLegacyTags, which reads raw storage and bypasses the property
	 * accessors.
	 */
	@Deprecated
	private static final TypedProp<Set<Tag>>								LEGACY_TAGS					= TypedProps
			.<Set<Tag>> buildGeneric("FlowPath.TAGS", Set.class, Collections.emptySet())
			.attrStoreAsPlainOldData(PROP_TYPES)
			.attrDependency(prop -> TagsUtil.newTagCallback(prop))
			.attrFinish();

	// Records whether the path was initially connected interior-to-interior or interior-to-exterior.
	private static final TypedProp<FlowPathInitConnection>					INIT_CXN_TYPE				= TypedProps.build(
			"FlowPath.INIT_CXN_TYPE",
			FlowPathInitConnection.class,
			FlowPathInitConnection.UnSet)
			.attrStoreAsPlainOldData(
					PROP_TYPES)
			.attrSurrogateEquals(null)
			.attrFinish();

	/**
	 * Shared marker compared by identity (==) throughout. A different room with the same name is
	 * not ambient.
	 */
	public static final SchematicRoom										AMBIENT_ZONE				= new SchematicRoom(
			Intl.intl("AMBIENT"));

	private static <ValT, PropT extends TypedProp<ValT>> BiConsumer<PropT, FlowPath> getTopoFireEvents() {
		return (
				p,
				fp) -> {
			// Updates are paused so the property change and the topology-dirty event are handled
			// together when updates resume.
			fp.pauseUpdates(); // Forcibly defer processing of all events.
			fp.changedEvt(p);
			fp.markTopoDirty();
			fp.resumeUpdates();
		};
	}

	private PropertySet						d_properties		= new PropertySet();
	private transient PropertySet			d_transientProps	= new PropertySet();

	/** No conn point or room specified */
	public final static Pair<ISchematicRoom, ISchematicRoom>	INVALID_ZONES				= new Pair<>(
			AMBIENT_ZONE,
			AMBIENT_ZONE);

	/** Highlight for the walls this flow path connects to */
	private final static Color								CONNECTED_WALL_COLOR		= new Color(
			0x74a69e);

	public enum Connection {
		START(START_LOCATION, START_NORMAL, START_COMP, START_ZONE, START_WALL),
		END(END_LOCATION, END_NORMAL, END_COMP, END_ZONE, END_WALL);

		public final TypedProp<Point3d>										location;
		public final TypedProp<Vector3d>									normal;
		public final TypedProp<ISchematicRoom>								comp;
		public final TypedProp<ISchematicRoom>								zone;
		public final TypedProp<ISchematicRoom.IWallComponent>				wall;

		private Connection(TypedProp<Point3d> location, TypedProp<Vector3d> normal, TypedProp<ISchematicRoom> comp,
				TypedProp<ISchematicRoom> zone, TypedProp<ISchematicRoom.IWallComponent> wall) {
			this.location = location;
			this.normal = normal;
			this.comp = comp;
			this.zone = zone;
			this.wall = wall;
		}

		public Connection opposite() {
			switch (this) {
			case START:
				return END;
			case END:
				return START;
			default:
				assert false;
				return this;
			}
		}
	}

	/**
	 * def must not be null. Area-to-area elements start with the computed multiplier rather than
	 * an override.
	 */
	public FlowPath(String name,
			FlowElement def) {
		super(name);

		set(FLOW_ELEMENT, def);
		// don't overwrite the multiplier by default for area-area elements
		set(OVERWRITE_MULTIPLIER, def.get(FlowElement.DEFAULT_TYPE) != FlowElementRoot.Default.AREA_AREA);
	}

	/**
	 * Transient properties are not serialized and must be rebuilt before anything reads them. Room
	 * references are then moved out of plain storage, because rooms belong to topology.
	 */
	private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		is.defaultReadObject();

		d_transientProps = new PropertySet();

		moveSerializedToTransient(START_COMP);
		moveSerializedToTransient(END_COMP);

		// Files at or before this version stored the multiplier as a bare Double with no unit.
		int version = EvdatorOIS.getVersion(is);
		if (version <= EvdatorIO.Version.VER_0201.num) {
			fixUnitlessMultiplier();
		}
	}

	/**
	 * The value is removed after copying so the room is not written back out as plain data.
	 */
	private <T> void moveSerializedToTransient(TypedProp<T> prop) {
		if (d_properties.isDefined(prop)) {
			d_transientProps.setIfNotDefault(prop, d_properties.get(prop));
			d_properties.remove(prop);
		}
	}

	public static <T> boolean has(TypedProp<T> prop) {
		return PROP_TYPES.has(prop);
	}

	public void setColor(Color color) {
		set(
				COLOR,
				color);
	}

	/**
	 * The color displayed by this object: the stored color if overwritten,
	 * otherwise the color of the flow element.
	 */
	public Color getColor() {
		if (get(OVERWRITE_COLOR).booleanValue()) {
			return get(STORED_COLOR);
		} else {
			// inherit from flow element
			FlowElement fe = get(FLOW_ELEMENT);
			return fe.get(FlowElement.COLOR);
		}
	}

	/**
	 * Falls back from the projected floor point to the level's working Z, then to the location
	 * itself, which gives an elevation of 0.
	 */
	private double getZProjectedLoc(ISchematicRoom room,
			Point3d loc) {
		Point3d proj = room.getZProjectedLoc(loc);
		if (proj != null) return proj.z;

		Floor level = room.getLevel();
		return level != null ? level.getWorkingZ().get(Geometry.LENGTH_UNIT) : loc.z;
	}

	/**
	 * Moves both endpoints to the given elevation above the floor projected
	 * below them. The elevation is clamped to the level; endpoints that are not
	 * on a wall are placed at the floor.
	 */
	public void setRelativeElevation(UnitDouble elevation) {
		Point3d startLocation = get(START_LOCATION);
		Point3d endLocation = get(END_LOCATION);
		ISchematicRoom startComp = get(START_COMP);
		ISchematicRoom endComp = get(END_COMP);

		if (startLocation == null || endLocation == null || startComp == null || endComp == null) return;

		double elev = elevation.get(Geometry.LENGTH_UNIT);

		BiFunction<ISchematicRoom, TypedProp<ISchematicRoom.IWallComponent>, Double> clampElev = (
				room,
				wallProp) -> {
			// only wall connections keep an elevation, clamped to the room's level
			ISchematicRoom.IWallComponent wall = get(wallProp);
			// Ends not on a wall are placed exactly at the floor.
			if (wall == null) return 0.0;

			Floor level = FlowPathUtil.getLevel(room);
			return FlowPathUtil.clampRelativeElevation(elev, level);
		};

		TriFunction<ISchematicRoom, TypedProp<ISchematicRoom.IWallComponent>, Point3d, Point3d> adjustElev = (
				room,
				wallProp,
				loc) -> {
			double clampedElev = clampElev.apply(room, wallProp);

			double minZ = getZProjectedLoc(room, loc);
			Point3d result = new Point3d(loc);
			result.z = minZ + clampedElev;
			return result;
		};

		startLocation = adjustElev.apply(
				startComp,
				START_WALL,
				startLocation);
		endLocation = adjustElev.apply(
				endComp,
				END_WALL,
				endLocation);

		// Both locations are written under one pause so listeners see a single move.
		pauseUpdates();
		setToPropertySet(START_LOCATION, startLocation);
		setToPropertySet(END_LOCATION, endLocation);
		resumeUpdates();
	}

	/** Gets the signed elevation above the floor; see {@link #setRelativeElevation(UnitDouble)} */
	public UnitDouble getRelativeElevation() {
		Point3d startLocation = get(START_LOCATION);
		ISchematicRoom startComp = get(START_COMP);
		ISchematicRoom.IWallComponent startWall = get(START_WALL);

		if (startLocation == null || startComp == null || startWall == null) return new UnitDouble(
				0,
				Geometry.LENGTH_UNIT);

		double projZ = getZProjectedLoc(startComp, startLocation);

		double startElevation = startLocation.getZ() - projZ;
		return new UnitDouble(
				startElevation,
				Geometry.LENGTH_UNIT);
	}

	public UnitDouble getWallAzimuth() {
		ISchematicRoom startComp = get(START_COMP);
		ISchematicRoom.IWallComponent startWall = get(START_WALL);

		if (startComp == null || startWall == null) return new UnitDouble(
				0,
				NonSI.DEGREE_ANGLE);
		return new UnitDouble(
				FlowPathUtil.getWallAzimuth(
						startComp,
						startWall),
				NonSI.DEGREE_ANGLE);
	}

	/** Combines start and end zone status */
	public boolean isInvalid() {
		Pair<ISchematicRoom, ISchematicRoom> zones = getZones();
		return zones.v1 == AMBIENT_ZONE && zones.v2 == AMBIENT_ZONE;
	}

	public boolean isWallPath() {
		return get(START_WALL) != null || get(END_WALL) != null;
	}

	public boolean isFloorPath() {
		// Also true when both rooms are null, since null == null.
		return get(START_WALL) == null && get(START_COMP) == get(END_COMP);
	}

	/**
	 * Finds other flow paths with the same area-based leakage element that
	 * connect the same zones as this one.
	 *
	 * @return a collection of the conflicting paths. Offered in no particular order
	 */
	public Collection<FlowPath> getConflicts() {
		FlowElement element = getFlowElement();
		// Only leakage-area elements of the AREA type can conflict. Every other element returns an
		// empty list.
		if (element.get(FlowElement.POWERLAW_MODEL).equals(FlowElement.PowerlawModel.LEAKAGE_AREA) &&
				element.get(FlowElement.LEAKAGE_AREA_TYPE).equals(FlowElement.LeakageAreaType.AREA)) {

			Collection<FlowPath> conflicts = new ArrayList<>();
			if (isFloorPath()) {
				ISchematicRoom startZone = get(START_COMP);
				if (startZone == null) return Collections.emptyList();

				Collection<? extends FlowPath> flowPaths = startZone.getConnections(FlowPath.class);
				if (flowPaths.isEmpty() || flowPaths.size() == 1 && flowPaths.iterator().next() == this) {
					return Collections.emptyList();
				} else {
					Pair<ISchematicRoom, ISchematicRoom> zones = getZones();
					for (FlowPath fp: flowPaths) {
						if (fp.equals(this)) continue;
						if (fp.isFloorPath() &&
								fp.getFlowElement().equals(element) &&
								zones.equals(fp.getZones())) {
							conflicts.add(fp);
						}
					}
				}
			} else if (isWallPath()) {
				Pair<ISchematicRoom, ISchematicRoom> zones = getZones();
				ISchematicRoom startZone = zones.v1;

				// check the list of connected flow paths for conflict boundaries
				Collection<? extends FlowPath> flowPaths = startZone.getConnections(FlowPath.class);
				for (FlowPath fp: flowPaths) {
					if (fp.equals(this)) continue;
					if (fp.isWallPath() &&
							fp.getFlowElement().equals(element)) {
						Connection start = fp.getConnection(startZone);
						// The null check is repeated after the assert for runs with assertions
						// disabled.
						assert start != null; // flow path is connected, so this must not be null
						if (start == null) continue;
						// other flow path is connected to startzone, so get the end connection
						Connection end = start.opposite();

						// Fields are compared end for end via the other path's matching
						// connection, so a path drawn in the reverse direction still matches.
						if (get(START_COMP) == fp.get(start.comp) &&
								get(END_COMP) == fp.get(end.comp) &&
								Objects.equals(get(START_WALL), fp.get(start.wall)) &&
								Objects.equals(get(END_WALL), fp.get(end.wall)) &&
								zones.v1 == fp.get(start.zone) &&
								zones.v2 == fp.get(end.zone)) {
							conflicts.add(fp);
						}
					}
				}
			}
			return conflicts;
		} else {
			return Collections.emptyList();
		}
	}

	/** @return zone pair in the normal direction; {@link #getZonesByDirection} flips the order if needed. */
	public Pair<ISchematicRoom, ISchematicRoom> getZones() {
		ISchematicRoom startComp = get(START_COMP);
		ISchematicRoom endComp = get(END_COMP);
		if (startComp == null || endComp == null) return INVALID_ZONES;

		if (isFloorPath()) {
			// case 1: single faced path on a floor. default ambient below

			if (getDomain() == null) return INVALID_ZONES;

			endComp = FlowPathUtil.getRoomBelow(
					(EvdatorData) getDomain(),
					startComp,
					get(START_LOCATION));

			if (endComp == null) {
				// ambient below surface
				endComp = AMBIENT_ZONE;
			}
			// on a ceiling, the room below becomes the start zone and ambient the end zone
			if (startComp.getType() == ISchematicRoom.Type.CEILING) {
				startComp = endComp;
				endComp = AMBIENT_ZONE;
				return new Pair<>(
						startComp,
						endComp);
			}
		} else {
			// case 2: single component, single wall path . default ambient
			ISchematicRoom.IWallComponent startWall = get(START_WALL);
			ISchematicRoom.IWallComponent endWall = get(END_WALL);

			// A wall path with both ends in one room leads outside.
			if (startWall != null && startComp == endComp) {
				return new Pair<>(
						startComp,
						AMBIENT_ZONE);

			}

			// case 3: multiple component, multiple wall path . no default

			if (startWall == null || endWall == null) return INVALID_ZONES;
		}

		return new Pair<>(
				startComp,
				endComp);
	}

	/** Zones ordered by {@link #DIRECTION}; reversed when the direction flag is off. */
	public Pair<ISchematicRoom, ISchematicRoom> getZonesByDirection() {
		Pair<ISchematicRoom, ISchematicRoom> zones = getZones();

		// With the flag off the pair is reversed, so the end zone comes first.
		return get(DIRECTION).booleanValue() ? zones : FlowPathUtil.reverse(zones);
	}

	public ISchematicRoom getStartZone() {
		return getZones().v1;
	}

	public ISchematicRoom getEndZone() {
		return getZones().v2;
	}

	/** In direction normal direction.  @see {@link #DIRECTION} for how this affects flow. */
	public boolean isExterior() {
		return isExterior(getZones());
	}

	/**
	 * @return true if exactly one of the zones is the ambient zone
	 */
	public static boolean isExterior(Pair<ISchematicRoom, ISchematicRoom> zones) {
		// Exactly one side must be ambient. Both ambient, or either side null, gives false.
		return zones.v1 != null && zones.v2 != null &&
				(zones.v1.equals(AMBIENT_ZONE) ^ zones.v2.equals(AMBIENT_ZONE));
	}

	public void setFlowElement(FlowElement newElement) {
		setFlowElement(
				newElement,
				true);
	}

	/**
	 * Changes the flow element of this flow path.
	 *
	 * @param newElement
	 *            - the new flow element
	 * @param useOverwriteMultHint
	 *            - whether the default state of the overwrite multiplier field
	 *            should be changed if unused
	 */
	protected void setFlowElement(FlowElement newElement,
			boolean useOverwriteMultHint) {
		FlowElement oldElement = get(STORED_FLOW_ELEMENT);
		// Identity check. Re-setting the same element leaves OVERWRITE_MULTIPLIER untouched.
		if (oldElement == newElement) return; // if no change return and don't do anything


		pauseUpdates();

		set(
				STORED_FLOW_ELEMENT,
				newElement);

		// Per-item leakage elements switch the override on. Others switch it off.
		if (useOverwriteMultHint && newElement != null) {
			set(
					OVERWRITE_MULTIPLIER,
					newElement.isLeakageAreaPerItem());
		}

		resumeUpdates();
	}

	public FlowElement getFlowElement() {
		return get(STORED_FLOW_ELEMENT);
	}

	/**
	 * Wraps a unitless stored multiplier in the unit implied by the leakage area type:
	 * dimensionless, length, or length squared. Only the unit of getRelativeElevation is used
	 * here, which is always Geometry.LENGTH_UNIT.
	 */
	private void fixUnitlessMultiplier() {
		Object mult = d_properties.getMap().get(STORED_MULTIPLIER.key);
		if (!(mult instanceof Double)) return;

		FlowElement fe = getFlowElement();
		FlowElement.LeakageAreaType laType = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
		FlowElement.LeakageAreaTypeInfo laTypeInfo = new FlowElement.LeakageAreaTypeInfo(laType);

		Unit<?> lenUnit = getRelativeElevation().getUnit();

		laTypeInfo.exec(
				() -> set(
						STORED_MULTIPLIER,
						new UnitDouble(
								(double) mult,
								Unit.ONE)),
				() -> set(
						STORED_MULTIPLIER,
						new UnitDouble(
								(double) mult,
								lenUnit)),
				() -> set(
						STORED_MULTIPLIER,
						new UnitDouble(
								(double) mult,
								lenUnit.pow(2))));
	}

	/**
	 * Checks whether the current overwrite value is valid for the current flow
	 * path.
	 *
	 * @return true if the multiplied value will have the corrrect units
	 */
	private boolean isValidOverwriteMultiplier() {
		// An undefined stored multiplier never counts as an override, even though get() would
		// return the default of 1.
		if (!d_properties.isDefined(STORED_MULTIPLIER)) return false;

		// if we don't have a leakage area path type, no unit dep. on multiplier
		FlowElement fe = getFlowElement();
		UnitDouble value = get(STORED_MULTIPLIER);
		// For leakage-area elements the override must match the type's dimension: one, metres, or
		// square metres. All other models accept only dimensionless values.
		if (fe.get(FlowElement.POWERLAW_MODEL) == FlowElement.PowerlawModel.LEAKAGE_AREA) {
			FlowElement.LeakageAreaType laType = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
			FlowElement.LeakageAreaTypeInfo laTypeInfo = new FlowElement.LeakageAreaTypeInfo(laType);
			return laTypeInfo.get(
					() -> Unit.ONE.isCompatible(value.getUnit()),
					() -> SI.METER.isCompatible(value.getUnit()),
					() -> SI.METER.pow(2).isCompatible(value.getUnit()));
		} else {
			return Unit.ONE.isCompatible(value.getUnit());
		}
	}

	/**
	 * Gets the multiplier applied to this flow path's contribution. If the
	 * flow path overwrite multiplier is set and has valid units, that is
	 * returned; otherwise it is computed from the connected geometry.
	 *
	 * @return UnitDouble representing the multiplier between zone A and B through
	 *         this leak.
	 */
	public UnitDouble getMultiplier() {
		return getMultiplierInfo().v1;
	}

	/**
	 * Returns multiplier for this flow path if based on Area(m^2) or Length(m),
	 * along w/ geom used to compute value if based on geom (will be EmptyGeom
	 * if area is overriden or based on Equivalent Leakage Area)
	 */
	public Pair<UnitDouble, IGeom> getMultiplierInfo() {
		// A valid override wins over any geometry. Otherwise leakage-area elements are measured
		// from the connected surfaces, and every other model uses 1.
		if (get(OVERWRITE_MULTIPLIER).booleanValue() &&
				isValidOverwriteMultiplier()) {
			return new Pair<>(
					get(STORED_MULTIPLIER),
					EmptyGeom.INSTANCE);
		}

		FlowElement fe = getFlowElement();
		if (fe.get(FlowElement.POWERLAW_MODEL) != FlowElement.PowerlawModel.LEAKAGE_AREA) {
			// All other model types do not require a multiplier
			return new Pair<>(
					new UnitDouble(
							1,
							Unit.ONE),
					EmptyGeom.INSTANCE);
		}

		// are we flipping things due to orientation?
		boolean direction = get(DIRECTION).booleanValue();
		// DIRECTION decides which end is treated as the start when measuring. With the flag off,
		// the END connection supplies the start room.
		Connection c1 = direction ? Connection.START : Connection.END;
		Connection c2 = direction ? Connection.END : Connection.START;
		ISchematicRoom startComp = get(c1.comp);
		ISchematicRoom endComp = get(c2.comp);

		// Without both rooms there is nothing to subdivide, so the path counts once.
		if (startComp == null || endComp == null) {
			// if we don't have the components, we can't know how to subdivide
			// the flow path, so just say the flow path would contribute once.
			return new Pair<>(
					new UnitDouble(
							1,
							Unit.ONE),
					EmptyGeom.INSTANCE);
		}

		Function<QuadFunction<Model, List<Model>, Point3d, Vector3d, Pair<Double, IGeom>>, Pair<Double, IGeom>> calcMult = (
				compute) -> {
			TriFunction<ISchematicRoom, ISchematicRoom.IWallComponent, Point3d, Model> getModel = (
					room,
					wall,
					pt) -> {
				if (wall == null) return room.getModel();

				ISchematicRoom.IPatch patch = subdivide(
						(EvdatorData) getDomain(),
						room,
						wall,
						pt);
				Pair<Model, Face> nmt = patch != null ? patch.toNmt(
						room,
						false)
						: wall.toNmt(
								room,
								false);
				if (nmt == null) return null;

				// A one-face model is used directly. Otherwise only the face returned alongside it
				// is copied into a fresh model, so compute sees a single face.
				if (nmt.v1.getFaces().size() == 1) {
					return nmt.v1;
				} else {
					Model tmodel = new Model();
					tmodel.addFace(nmt.v2);
					return tmodel;
				}
			};

			Point3d startLocation = get(c1.location);
			List<Model> models = new ArrayList<>();
			ISchematicRoom.IWallComponent startWall = get(c1.wall);
			ISchematicRoom.IWallComponent endWall = get(c2.wall);
			Model startModel = getModel.apply(
					startComp,
					startWall,
					startLocation);

			// If no surface model is found for the start side, the multiplier becomes 0.
			if (startModel == null) return new Pair<>(
					0.0,
					EmptyGeom.INSTANCE);

			Vector3d projectionDir;
			Point3d searchLocation;

			if (startWall != null && endWall != null) {
				// Our half of the patch needs to be pierced by this point

				Face startFace = startModel.getFaces().iterator().next();
				// Single-element array so the lambda below can record whether this path's own
				// model was added.
				boolean[] thisAdded = new boolean[] { false };

				// Find all other flow paths that are fellow patches for this
				// wall. Then use that knowledge to pierce against the best
				// subset of other neighboring rooms
				List<FlowPath> sibs = FlowPathUtil.getFlowPaths(
						startComp,
						startWall);
				BiConsumer<FlowPath, Connection> addOtherWall = (
						fp,
						otherSide) -> {
					Point3d ptOnStartRoom = fp.get(otherSide.opposite().location);
					// This path's far side is always added. A sibling's far side is added only if
					// its point on our side does not fall outside our start face, so the pierce
					// set is limited to patches sharing our face.
					if (fp == this || !startModel.testPointOnFace(
							startFace,
							ptOnStartRoom).outside
					) {
						// this flow path is always used; other paths only if
						// their endpoint lies on our start face
						Model model = getModel.apply(
								fp.get(otherSide.comp),
								fp.get(otherSide.wall),
								fp.get(otherSide.location));
						if (model != null) {
							if (fp == this) {
								thisAdded[0] = true;
							}
							models.add(model);
						}
					}
				};
				for (FlowPath fp: sibs) {
					ISchematicRoom.IWallComponent wall1 = fp.get(START_WALL);
					ISchematicRoom.IWallComponent wall2 = fp.get(END_WALL);

					// Each sibling contributes the end that is not on our start wall. That end is
					// the far side of the shared wall as seen from the sibling.
					if (!wall1.equals(startWall)) {
						addOtherWall.accept(
								fp,
								Connection.START);
					}
					if (!wall2.equals(startWall)) {
						addOtherWall.accept(
								fp,
								Connection.END);
					}
				}

				projectionDir = null;

				// Keep the precise search point unless this path's own patch was the only model
				// collected. When the patch is unique, a null search location leaves compute free
				// to use the whole patch.
				if (!thisAdded[0] || models.size() != 1) {
					searchLocation = startLocation;
				} else {
					// patch is unique
					searchLocation = null;
				}
			} else if (startWall == null && endWall == null) {
				// Floor-floor flow path: project upwards onto the rooms below
				List<ISchematicRoom> rooms = FlowPathUtil.getRoomsBelow(startComp);
				models.addAll(rooms
						.stream()
						.map(ISchematicRoom::getModel)
						.toList());

				projectionDir = Util3D.VEC3D_ZPOS;
				searchLocation = startLocation;
			} else {
				// one side on a wall, the other not: no other models to use
				projectionDir = null;
				searchLocation = startLocation;
			}

			return compute.apply(
					startModel,
					models,
					searchLocation,
					projectionDir);
		};

		FlowElement.LeakageAreaType laType = fe.get(FlowElement.LEAKAGE_AREA_TYPE);
		FlowElement.LeakageAreaTypeInfo laTypeInfo = new FlowElement.LeakageAreaTypeInfo(laType);
		return laTypeInfo.get(
				() -> {
					return new Pair<>(
							new UnitDouble(
									1,
									Unit.ONE),
							EmptyGeom.INSTANCE);
				}, () -> {
					Pair<Double, IGeom> lengthM = calcMult
							.apply(FlowPathUtil::getLengthInfo);
					return new Pair<>(
							new UnitDouble(
									lengthM.v1,
									SI.METER),
							lengthM.v2);
				}, () -> {
					Pair<Double, IGeom> areaM2 = calcMult
							.apply(FlowPathUtil::getAreaInfo);
					return new Pair<>(
							new UnitDouble(
									areaM2.v1,
									SI.METER.pow(2)),
							areaM2.v2);
				});
	}

	/**
	 * Splits the wall into patches against rooms whose boxes touch the wall bounds, excluding the
	 * source room. With no domain the whole wall is the patch. An empty split yields null, and the
	 * caller then falls back to the wall's own model.
	 */
	private static ISchematicRoom.IPatch subdivide(EvdatorData vd,
			ISchematicRoom srcRoom,
			ISchematicRoom.IWallComponent wall,
			Point3d fpPoint) {
		if (vd == null) return wall;

		AABox wallSearch = wall.getBounds(srcRoom);
		Collection<ISchematicRoom> nearRooms = vd.geomLocation.getLocator().find(
				wallSearch,
				ISchematicRoom.class,
				r -> r != srcRoom,
				1);
		Collection<? extends ISchematicRoom.IPatch> patch = wall.subdivide(
				srcRoom,
				fpPoint,
				nearRooms);
		return patch.isEmpty() ? null : patch.iterator().next();
	}

	/**
	 * Sets the start connection of this flow path.
	 *
	 * @param comp
	 *            - the room connected at the start
	 * @param normal
	 *            - the normal of the connected surface
	 * @param location
	 *            - the location of the point on the surface
	 * @param wall
	 *            - the connected wall, or null if not on a wall
	 */
	public void setStartLocation(ISchematicRoom comp,
			Vector3d normal,
			Point3d location,
			ISchematicRoom.IWallComponent wall) {
		setLocation(
				Connection.START,
				comp,
				normal,
				location,
				wall);
	}

	public void setEndLocation(ISchematicRoom comp,
			Vector3d normal,
			Point3d location,
			ISchematicRoom.IWallComponent wall) {
		setLocation(
				Connection.END,
				comp,
				normal,
				location,
				wall);
	}

	public void setLocation(Connection connection,
			ISchematicRoom comp,
			Vector3d normal,
			Point3d location,
			ISchematicRoom.IWallComponent wall) {
		pauseUpdates();
		setToPropertySet(
				connection.comp,
				comp);
		setToPropertySet(
				connection.normal,
				normal);
		setToPropertySet(
				connection.location,
				location);
		setToPropertySet(
				connection.wall,
				wall);
		resumeUpdates();
	}

	@Override
	public void setGeom(IGeomNode geom) {
		// The node is flattened so setGeom receives the path's own geometry.
		setGeom(geom.flatten().getLocalGeom());
	}

	public void setGeom(IGeom geom) {
		// Only the two end locations are taken from the geometry. Normals, rooms and walls are
		// left as they are.
		if (geom instanceof FlowPathGeometry fpg) {
			pauseUpdates();

			set(
					START_LOCATION,
					fpg.locations.v1);
			set(
					END_LOCATION,
					fpg.locations.v2);

			resumeUpdates();
		} else
			assert false : "Unable to update model from unknown geom.";
	}

	private void markTopoDirty() {
		changedEvt(EvdatorData.TOPOLOGY);
	}

	public FlowPathGeometry getCustomGeom() {
		return new FlowPathGeometry(
				new Pair<>(
						get(START_NORMAL),
						get(END_NORMAL)),
				new Pair<>(
						get(START_LOCATION),
						get(END_LOCATION)),
				isExterior(),
				get(SIZE).getValue(SI.METER),
				true);
	}

	@Override
	public IGeomNode getGeom() {
		return GeomNodeUtil.newNode(getCustomGeom());
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	protected void addToDomain(EvdatorData domain,
			IMerlinObj parent) {
		super.addToDomain(
				domain,
				parent);

		// flow element change alerts
		domain.getEvents().addObserverInDomain(
				this,
				FlowElement.class,
				false,
				false,
				FlowElement.COLOR);
	}

	@Override
	protected void removeFromDomain(EvdatorData domain,
			IMerlinObj parent) {
		// Stops observing before the base class leaves the domain.
		domain.getEvents().removeObserverInDomain(this);

		super.removeFromDomain(
				domain,
				parent);
	}

	@Override
	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		if (props instanceof IMerlinDispProps) {
			IMerlinDispProps evdatorProps = (IMerlinDispProps) props;
			FlowPathGeometry fpGeom = getCustomGeom();
			Pair<IGeomNode, IPropsSrc> data = fpGeom.getRenderData(
					this,
					evdatorProps);
			return new DisplayGeom(
					data.v1,
					data.v2);
		} else return DisplayGeom.EMPTY;
	}

	@Override
	public boolean isVisible() {
		return get(VISIBILITY).booleanValue();
	}

	@Override
	public void setVisible(boolean visible) {
		set(
				VISIBILITY,
				visible);
	}

	@Override
	public Collection<? extends ISchematicObj> getConnections() {
		Collection<ISchematicObj> conns = new ArrayList<>(2);
		if (get(START_COMP) != null) {
			conns.add(get(START_COMP));
		}
		if (get(END_COMP) != null) {
			conns.add(get(END_COMP));
		}
		return conns;
	}

	@Override
	public boolean hasOpenSpots(Class<? extends ISchematicObj> type) {
		// A path whose ends share one room still counts as having an open spot.
		return get(START_COMP) == null || get(END_COMP) == null || get(START_COMP) == get(END_COMP);
	}

	@Override
	public void disconnectFrom(ISchematicObj conn) {
		// Both ends are checked, so a path with the same room at both ends loses both connections.
		if (conn == get(START_COMP)) {
			clearConnection(Connection.START);
		}
		if (conn == get(END_COMP)) {
			clearConnection(Connection.END);
		}
	}

	/**
	 * Room and wall are reset. Normal and location are kept so a later topology update can search
	 * from them.
	 */
	private void clearConnection(Connection conn) {
		pauseUpdates();
		set(
				conn.comp,
				null);
		set(
				conn.wall,
				conn.wall.defVal);

		// normals and locations are left unchanged
		resumeUpdates();
	}

	@Override
	public void connectTo(ISchematicObj conn) {
		// no-op; connections are set through setLocation
	}

	private Collection<GeomUtil.FindResult> findRooms(Connection cprops) {
		Point3d location = get(cprops.location);
		List<GeomUtil.FindResult> isects = new ArrayList<>();
		GeomUtil.findRooms(
				(EvdatorData) getDomain(),
				location,
				1,
				() -> {},
				isects::add);
		// a ceiling is no surface of its own: a floor path sits on the floor of the room above
		isects.removeIf(i -> i.faceNormal.z > 0.5);
		// sort intersections by distance from the connection location
		Collections.sort(
				isects,
				(
						i1,
						i2) -> Double.compare(
								i1.p.distanceSquared(location),
								i2.p.distanceSquared(location)));
		return isects;
	}

	@Override
	public boolean updateTopo() {
		pauseUpdates();

		// Helper lambda to update a connection
		BiConsumer<Connection, GeomUtil.FindResult> updateTopo = (
				conn,
				found) -> setLocation(
						conn,
						found.room,
						found.faceNormal,
						found.p,
						found.getWall().orElse(null));

		Collection<GeomUtil.FindResult> found1 = findRooms(Connection.START);
		Collection<GeomUtil.FindResult> found2 = findRooms(Connection.END);

		// Handle cases where one connection is lost
		if (found1.isEmpty()) {
			clearConnection(Connection.START);
		}
		if (found2.isEmpty()) {
			clearConnection(Connection.END);
		}

		// If either connection is lost, connect whichever one was found
		if (found1.isEmpty() || found2.isEmpty()) {
			if (!found1.isEmpty()) {
				updateTopo.accept(
						Connection.START,
						found1.iterator().next());
			} else if (!found2.isEmpty()) {
				updateTopo.accept(
						Connection.END,
						found2.iterator().next());
			}
			// If both are empty, then we do nothing
			changedEvt();
			resumeUpdates();
			return true;
		}

		// Both connections are found, need to choose the best pairing
		// Define the set of criteria for choosing the best pair

		// Function to check for the degenerate flow path condition
		BiPredicate<GeomUtil.FindResult, GeomUtil.FindResult> isValidConnection = (
				c1,
				c2) -> {
			if (c1.room != c2.room) {
				// Different rooms, so it's always valid
				return true;
			}
			// Same room: one wall and one ceiling/floor is not valid
			if (c1.getWall().isPresent() != c2.getWall().isPresent()) return false;

			// Two floor/ceiling hits in one room count as valid only when they coincide within
			// 1e-9.
			if (c1.getWall().isEmpty()) {
				// Both are ceilings/floors in the same room
				// Valid only if they are at the same physical point
				return c1.room == c2.room && c1.p.epsilonEquals(
						c2.p,
						1e-9);
			} else {
				// Both are walls. Valid only if they are on the same wall
				// at the same point.
				return c1.room != c2.room ||
						c1.getWall().get().equals(c2.getWall().get()) &&
						c1.p.epsilonEquals(
								c2.p,
								1e-9);
			}
		};

		// Comparator for finding the best pair
		// Create previous normals
		Vector3d prevNorm1 = get(START_NORMAL);
		Vector3d prevNorm2 = get(END_NORMAL);
		// Create pairs
		List<Pair<GeomUtil.FindResult, GeomUtil.FindResult>> pairs = new ArrayList<>();
		for (GeomUtil.FindResult r1: found1) {
			for (GeomUtil.FindResult r2: found2) {
				pairs.add(new Pair<>(
						r1,
						r2));
			}
		}

		Pair<GeomUtil.FindResult, GeomUtil.FindResult> best = pairs.stream()
				.min((
						p1,
						p2) -> {
					boolean valid1 = isValidConnection.test(
							p1.v1,
							p1.v2);
					boolean valid2 = isValidConnection.test(
							p2.v1,
							p2.v2);

					// 1. Prefer valid connections
					if (valid1 != valid2) {
						return valid1 ? -1 : 1;
					}

					// 2. Prefer connections to different rooms (less degenerate)
					boolean diffRooms1 = p1.v1.room != p1.v2.room;
					boolean diffRooms2 = p2.v1.room != p2.v2.room;
					if (diffRooms1 != diffRooms2) {
						return diffRooms1 ? -1 : 1;
					}

					// 3. Use normals as a tie-breaker, weighting the start normal double
					double normalScore1 = 2.0 * prevNorm1.dot(p1.v1.faceNormal) +
							prevNorm2.dot(p1.v2.faceNormal);
					double normalScore2 = 2.0 * prevNorm1.dot(p2.v1.faceNormal) +
							prevNorm2.dot(p2.v2.faceNormal);
					// Arguments are swapped so that min() picks the highest score. A start normal
					// matching the previous one adds 2.0 and an opposite one subtracts 2.0. For
					// example, with an unchanged start and an opposite end, the score is 2.0 - 1.0
					// = 1.0.
					return Double.compare(
							normalScore2,
							normalScore1);
				})
				.get();

		// Update the connections with the best found result
		updateTopo.accept(
				Connection.START,
				best.v1);
		updateTopo.accept(
				Connection.END,
				best.v2);

		changedEvt();
		resumeUpdates();
		return true;
	}

	@Override
	public void update(Events events) {
		if (events.isChanged(
				get(FLOW_ELEMENT),
				FlowElement.COLOR)) changedEvt(
						FLOW_ELEMENT,
						COLOR);
	}

	/**
	 * @return the connection whose zone is the given zone, or null if the
	 *         zone is not one of our zones.
	 */
	public Connection getConnection(ISchematicRoom zone) {
		Pair<ISchematicRoom, ISchematicRoom> zones = getZones();
		// If both zones are the same room, START is returned.
		if (zones.v1 == zone)
			return Connection.START;
		else if (zones.v2 == zone)
			return Connection.END;
		else
			return null;
	}

	public Set<Tag> getTags() {
		return get(TAGS);
	}

	public void setTags(Set<Tag> tags) {
		set(
				TAGS,
				tags);
	}

	@Deprecated
	public Set<Tag> getLegacyTags() {
		return d_properties.get(LEGACY_TAGS);
	}

	/**
	 * Computed lazily. It stays UnSet while the zones are invalid.
	 */
	public FlowPathInitConnection getInitialConnType() {
		if (Objects.equals(
				get(INIT_CXN_TYPE),
				FlowPathInitConnection.UnSet))
			updateInitialConnectionType();
		return get(INIT_CXN_TYPE);
	}

	public void updateInitialConnectionType() {
		if (getZones() != FlowPath.INVALID_ZONES) {
			FlowPathInitConnection type = isExterior() ? FlowPathInitConnection.IntExt : FlowPathInitConnection.IntInt;
			set(
					INIT_CXN_TYPE,
					type);
		}
	}

	@Override
	public void getRoomColors(ISchematicRoom room,
			BiConsumer<ISchematicRoom.IComponent, Color> compColor) {
		Consumer<Connection> testConnection = conn -> {
			// Only wall connections in the given room are highlighted. Floor and ceiling ends add
			// no color.
			if (room == get(conn.comp)) {
				ISchematicRoom.IWallComponent wall = get(conn.wall);
				if (wall != null) compColor.accept(
						wall,
						CONNECTED_WALL_COLOR);
			}
		};
		testConnection.accept(Connection.START);
		testConnection.accept(Connection.END);
	}

	@Override
	protected PropertyDefs<FlowPath> getPropertyDefs() {
		return PROP_TYPES;
	}

	@Override
	public FlowPath clone() {
		return (FlowPath) super.clone();
	}

	@Override
	public void readTopology(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Older files wrote the start room, then the end room, directly into the stream.
		if (EvdatorOIS.isPrior(
				ois,
				EvdatorIO.Version.VER_215)) {
			set(
					START_COMP,
					(ISchematicRoom) ois.readObject());
			set(
					END_COMP,
					(ISchematicRoom) ois.readObject());
		} else {
			super.readTopology(ois);
		}
	}
}
