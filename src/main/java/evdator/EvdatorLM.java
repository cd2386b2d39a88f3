/*
 * Keeps one lazily created license manager, configured with the program name and license-manager
 * version from Version, and starts a given manager using the license directory and server keys
 * defined in MerlinPrefs.
 */
package evdator;

import java.util.Collections;

import thunderheadeng.license3.LicenseManager;
import thunderheadeng.util.TeciProps;

public class EvdatorLM extends LicenseManager {

    private static EvdatorLM d_instance = null;

    public EvdatorLM() {
        super(Version.NAME, "<>", Version.LM_VERSION, Collections.emptySet());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized EvdatorLM getInstance() {
        if (d_instance == null) {
            d_instance = new EvdatorLM();
        }

        return d_instance;
    }

    /**
     * Starts the license manager using the default MerlinPrefs entries for licensed-server and location.
     */
    public static boolean startFromPrefs(LicenseManager instance, TeciProps rp) {
        return instance.startFromPrefs(rp, MerlinPrefs.KEY_LICENSEDIR_PROP, MerlinPrefs.KEY_LICENSEDSERVER_PROP);
    }
}
