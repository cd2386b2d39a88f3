package evdator.io.contamx;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import evdator.data.schematics.Floor;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.flowpaths.FlowElement;

/** The project handed to the solver: numbered records, each made from one model object. */
public class PrjData implements Serializable {
    /** A record: its 1-based number, its name and the model object it came from. */
    public abstract static class Rec implements Serializable {
        public int nr;
        public String name = "";
        public final Object obj;

        Rec(Object obj) {
            this.obj = obj;
        }

        abstract Object[] fields();

        String name() {
            return name;
        }
    }

    /** A level: elevation and height in m. */
    public static class Level extends Rec {
        public double elev, ht;

        public Level(Floor floor) {
            super(floor);
        }

        Object[] fields() {
            return new Object[] { elev, ht };
        }
    }

    /** A zone on level number pl. */
    public static class Zone extends Rec {
        public int pl;

        public Zone(ISchematicRoom room) {
            super(room);
        }

        Object[] fields() {
            return new Object[] { pl };
        }
    }

    /** An airflow element: power-law value and exponent. */
    public static class AirFlowElem extends Rec {
        public double value, expt;

        public AirFlowElem(FlowElement elem) {
            super(elem);
            name = elem.getName();
            value = elem.get(FlowElement.VALUE);
            expt = elem.get(FlowElement.EXPONENT);
        }

        Object[] fields() {
            return new Object[] { value, expt };
        }
    }

    /** A wind pressure profile: its coefficients by wind angle. */
    public static class WindProfile extends Rec {
        public List<Double> coeffs = new ArrayList<>();

        public WindProfile(Object profile) {
            super(profile);
        }

        Object[] fields() {
            return new Object[] { coeffs.size(), String.join(" ", coeffs.stream().map(String::valueOf).toList()) };
        }
    }

    /** A schedule that is not constant. */
    public static class Schedule extends Rec {
        public Schedule(Object schedule) {
            super(schedule);
        }

        Object[] fields() {
            return new Object[0];
        }
    }

    /** An airflow path between zones pzn and pzm (-1 = ambient) through element pe. */
    public static class AirFlowPath extends Rec {
        public int flags, pzn, pzm, pe, ps, pw, pld, u_Ht, u_XY, u_dp, u_F;
        public double relHt, mult, wPset, wPmod, wazm;
        public String vntsDesc = "";

        public AirFlowPath(Object path) {
            super(path);
        }

        Object[] fields() {
            return new Object[] { flags, pzn, pzm, pe, ps, pw, pld, relHt, mult, wPset, wPmod, wazm, u_Ht, u_XY, u_dp, u_F };
        }

        String name() {
            return vntsDesc;
        }
    }

    public final List<Level> levelList = new ArrayList<>();
    public final List<Zone> zoneList = new ArrayList<>();
    public final List<AirFlowElem> airFlowElemList = new ArrayList<>();
    public final List<WindProfile> windProfileList = new ArrayList<>();
    public final List<Schedule> scheduleList = new ArrayList<>();
    public final List<AirFlowPath> airFlowPathList = new ArrayList<>();
    public int npath;

    /** Appends the record and numbers it. */
    public <R extends Rec> R add(List<R> list, R rec) {
        list.add(rec);
        rec.nr = list.size();
        return rec;
    }

    private static <R extends Rec> R find(List<R> list, Object obj) {
        return list.stream().filter(r -> r.obj == obj).findFirst().orElse(null);
    }

    public Level findLevel(Floor floor) {
        return find(levelList, floor);
    }

    public Zone findZone(ISchematicRoom room) {
        return find(zoneList, room);
    }

    public AirFlowElem findAirFlowElem(FlowElement elem) {
        return find(airFlowElemList, elem);
    }

    public WindProfile findWindProfile(Object profile) {
        return find(windProfileList, profile);
    }

    /** Writes each list as a count line, one line per record (nr, fields, name) and -999. */
    public void write(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (List<? extends Rec> list : List.of(levelList, zoneList, airFlowElemList, windProfileList, scheduleList, airFlowPathList)) {
            sb.append(list.size()).append('\n');
            for (Rec r : list) {
                sb.append(r.nr);
                for (Object f : r.fields()) {
                    sb.append(' ').append(f);
                }
                sb.append(' ').append(r.name()).append('\n');
            }
            sb.append("-999\n");
        }
        Files.writeString(file.toPath(), sb);
    }
}
