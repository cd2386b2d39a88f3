// Stand-in for the vendor library's Application: the one application and its preferences.
package thunderheadeng.gui;

import thunderheadeng.util.TeciProps;

/** The running application (set by its constructor) with its preferences. */
public class Application {
    private static Application s_app;
    private final TeciProps d_prefs = new TeciProps();

    public Application() {
        s_app = this;
    }

    public static Application getApp() {
        return s_app;
    }

    public TeciProps getPrefs() {
        return d_prefs;
    }
}
