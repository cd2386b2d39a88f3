package evdator;

/**
 * Versioning information
 */
public class Version {
    /** The human-readable short name for the program */
    public static final String NAME = "Evdator";

    /** The program revision */
    public static final String REVISION = "2024.2.1120";

    /** License manager version for program */
    public static final String LM_VERSION = "2024.11";

    /** Human-readable full name (short name + version) */
    public static final String FULL_NAME = NAME + " " + REVISION;

    /** Extension of application data saved files */
    public static final String FN_EXTENSION = "vnts";
}
