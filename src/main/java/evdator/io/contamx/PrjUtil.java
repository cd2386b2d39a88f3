package evdator.io.contamx;

import org.jscience.physics.units.Unit;

import thunderheadeng.util.Pair;

import evdator.data.value.Schedule;

/** Helpers for assembling project data. */
public final class PrjUtil {
    private PrjUtil() {
    }

    /** A constant schedule gives (0, its value in unit); another adds a schedule record and gives (its nr, 1.0). */
    public static Pair<Integer, Double> maybeWriteSchedule(PrjData prj, Schedule schedule, Unit<?> unit) {
        if (schedule.isConstant()) {
            return new Pair<>(0, schedule.getConstantValue().getValue(unit));
        }
        return new Pair<>(prj.add(prj.scheduleList, new PrjData.Schedule(schedule)).nr, 1.0);
    }
}
