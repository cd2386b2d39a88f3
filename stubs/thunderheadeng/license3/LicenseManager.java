// Stand-in for the vendor library's LicenseManager: it accepts no license, ever.
package thunderheadeng.license3;

import java.util.Set;

import thunderheadeng.util.TeciProps;
import thunderheadeng.util.TypedProp;

/** License check that always refuses and says why. */
public class LicenseManager {
    private final String d_product;

    public LicenseManager(String product, String key, String version, Set<?> features) {
        d_product = product + " " + version;
    }

    /** Always refuses (returns false), printing why. */
    public boolean startFromPrefs(TeciProps prefs, TypedProp<String> dirProp, TypedProp<String> serverProp) {
        String server = prefs.get(serverProp);
        System.err.println(d_product + ": no license accepted in the directory " + prefs.get(dirProp) + "; "
                + (server.isEmpty() ? "no license server set." : "the license server " + server + " refused."));
        return false;
    }
}
