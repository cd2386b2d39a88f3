package evdator.data.schematics;

import java.util.Collection;

import evdator.data.IMerlinObj;

/** A model error or warning (the fix and objects callers name are not kept: nothing reads them). */
public class SimError {
    /** Severity; a CRITICAL error stops a simulation run. */
    public enum Level {
        CRITICAL, MODERATE
    }

    private final Level d_level;
    private final String d_message;

    public SimError(Level level, String message, String fix, IMerlinObj obj) {
        d_level = level;
        d_message = message;
    }

    public SimError(Level level, String message, String fix, Collection<? extends IMerlinObj> objs) {
        this(level, message, fix, (IMerlinObj) null);
    }

    public Level getLevel() {
        return d_level;
    }

    public String getMessage() {
        return d_message;
    }
}
