// Stand-in for the vendor library's Warning: a load warning.
package thunderheadeng.util;

/** A warning with the way to resolve it. */
public class Warning {
    public final String message;
    public final String resolution;

    public Warning(String message, String resolution) {
        this.message = message;
        this.resolution = resolution;
    }
}
