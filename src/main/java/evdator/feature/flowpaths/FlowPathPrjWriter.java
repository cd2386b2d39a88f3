/*
 * Writes each flow path as an airflow path record in the project data. Records are numbered from 1
 * in flatten order. Zone, flow element, wind profile, level and schedule references are turned
 * into the record numbers of entries already in the project data. The writer reports AFTER_NORMAL
 * order, and the lookups here read .nr straight from those entries, so they rely on the referenced
 * records having been written first.
 */
package evdator.feature.flowpaths;

import java.util.Map;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.FloorUtil;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.comps.IPrjDataWriter;
import evdator.feature.weather.WeatherProps;
import evdator.io.contamx.PrjData;
import evdator.io.contamx.PrjUtil;

public class FlowPathPrjWriter implements IPrjDataWriter
{
	@Override
	public Order getOrder()
	{
		return Order.AFTER_NORMAL;
	}
	
	private int getZoneIndex(PrjData data, ISchematicRoom room)
	{
		// The ambient zone is written as index -1 rather than looked up.
		if (room.equals(FlowPath.AMBIENT_ZONE))
			return -1;
		else
		{
			return data.findZone(room).nr;
		}
	}
	
	private double getMultiplier(FlowElement elem, UnitDouble multiplier)
	{
		// The multiplier's unit depends on the model. Non-leakage-area models use a plain number;
		// for leakage area the type picks a dimensionless value, metres or square metres.
		FlowElement.PowerlawModel plm = elem.get(FlowElement.POWERLAW_MODEL);
		if (plm != FlowElement.PowerlawModel.LEAKAGE_AREA)
		{
			return multiplier.get(Unit.ONE);
		}
		else
		{
			FlowElement.LeakageAreaType laType = elem.get(FlowElement.LEAKAGE_AREA_TYPE);
			
			FlowElement.LeakageAreaTypeInfo laTypeInfo = new FlowElement.LeakageAreaTypeInfo(laType);
			
			return laTypeInfo.get(() -> multiplier.get(Unit.ONE),
								  () -> multiplier.get(SI.METER),
								  () -> multiplier.get(SI.METER.pow(2)));
			
		}
	}
	
	private int getFlowElementIndex(PrjData data, FlowElement flowElem)
	{
		if (flowElem != null)
			return data.findAirFlowElem(flowElem).nr;
		else
			return -1;
	}
	
	private double getWindSpeedModifier(EvdatorData md)
	{
		WeatherProps weather = md.getComponentData("Weather.data");
		// Computes C² × (H/10)^(2a). For example, C = 1 and H = 10 m give 1 whatever the exponent
		// a is.
		return Math.pow(weather.get(WeatherProps.localTerrainConst).doubleValue(), 2) *
				Math.pow(weather.get(WeatherProps.roofWallHeight).getValue(SI.METER)/10,2 * weather.get(WeatherProps.velocityProfileExpo).doubleValue());
	}

	public static int getInferredFlags(FlowPath fp)
	{
		int flags = 0;
		if (fp.isExterior())
			flags |= 1<<0; // bit 0: exterior path
		return flags;
	}

	@Override
	public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData)
	{
		FlowPathRoot root = md.getComponentData("flowpaths.data");
		for (FlowPath in : root.flatten(FlowPath.class))
		{
			Pair<Integer, Double> multiplierSchedule = PrjUtil.maybeWriteSchedule(prjData, in.get(FlowPath.SCHEDULE_MULTIPLIER), Unit.ONE);
			
			PrjData.AirFlowPath out = new PrjData.AirFlowPath(in);
			prjData.airFlowPathList.add(out);
			// npath tracks the list size, so record numbers are 1-based and match the list
			// position plus one.
			prjData.npath = prjData.airFlowPathList.size();
			out.nr = prjData.npath;
			out.vntsDesc = in.getName();
			out.flags = getInferredFlags(in);
			
			Pair<ISchematicRoom, ISchematicRoom> zones = in.getZonesByDirection();
			out.pzn = getZoneIndex(prjData, zones.v1);
			out.pzm = getZoneIndex(prjData, zones.v2);
			out.pe = getFlowElementIndex(prjData, in.get(FlowPath.FLOW_ELEMENT));

			// A wind profile index of 0 means constant wind pressure is used.
			int ixWindPress = 0;
			if (!in.get(FlowPath.CONSTANT_WIND_PRESSURE))
			{
				Object windPressProfRefObj = in.get(FlowPath.WIND_PROFILE);
				if (windPressProfRefObj != null)
				{
					PrjData.WindProfile windProfRec = prjData.findWindProfile(windPressProfRefObj);
					if (windProfRec != null)
					{
						// use the variable pressure profile
						ixWindPress = windProfRec.nr;
					}
				}

				// Reaching here with 0 means variable pressure was requested but no profile record
				// was found, so the path falls back to constant pressure.
				if (ixWindPress == 0)
				{
					System.err.printf("[%s] \"%s\" invalid wind profile [%s] for variable pressure, using constant wind pressure%n",
							this.getClass().getSimpleName(), in.getName(), in.get(FlowPath.WIND_PROFILE));
				}
			}
			out.pw = ixWindPress;
			
			out.ps = multiplierSchedule.v1;
			out.pld = prjData.findLevel(FloorUtil.getFloor(md, in.get(FlowPath.START_COMP))).nr;
			out.relHt = in.getRelativeElevation().getValue(SI.METER);
			// The schedule's scale factor times the element-dependent unit value of the
			// multiplier.
			out.mult = multiplierSchedule.v2 * getMultiplier(in.getFlowElement(), in.getMultiplier());
			boolean exterior = FlowPath.isExterior(zones);
			// Interior paths get zero pressure and azimuth -1. The speed modifier applies only to
			// exterior paths that use a wind profile.
			out.wPset = exterior ? in.get(FlowPath.WIND_PRESSURE).getValue(SI.PASCAL) : 0;
			out.wPmod = exterior && out.pw != 0 ? getWindSpeedModifier(md) : 0;
            out.wazm = exterior ? in.getWallAzimuth().getValue(NonSI.DEGREE_ANGLE) : -1.0;
            // These four fields are always written as zero.
            out.u_Ht = 0;
            out.u_XY = 0;
            out.u_dp = 0;
            out.u_F = 0;
            
		}
	}
}
