package evdator;

import java.io.File;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.Unit;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.ModelBackup;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TeciProps;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.TypedProps;

import evdator.mv.displays.MerlinDispProps;
import evdator.unitsystem.SIUS;

/**
 * Static methods to access preferences for this particular application.
 *
 * Uses an explicitly installed alternate prefs object if present, otherwise the Application prefs.
 */
public class MerlinPrefs {

    /**
     * Stored in prefs by ordinal. New constants must be appended at the end; reordering or
     * removing constants would map stored numbers to different versions.
     */
    public enum Version {
        /**
         * Version number used when no version set
         */
        VER_0000,
        VER_0001,
        VER_0002,
        VER_0003,
        VER_0004,
        VER_0005,
        ;


        /**
         * Return the current version available as a prop
         */
        static Version curr() {
            // Always the last constant, so appending a constant changes what save() writes.
            return values()[values().length - 1];
        }
    }

    /**
     * Version number stored in prefs
     */
    static public final TypedProp<Integer> VERSION = TypedProps.newProp("Evdator.version", Version.VER_0000.ordinal());

    /**
     * Property that stores the unit of measure information.
     */
    static public final TypedProp<String> KEY_UNITSYSTEM_PROP = TypedProps.newProp("KEY_UNITSYSTEM_PROP", SIUS.getInstance().getSystemName());

    static public final TypedProp<Boolean> BACKUP_AUTOSAVE = TypedProps.newProp("Backup.autosave", true);
    static public final TypedProp<Boolean> BACKUP_BACKUPONOPEN = TypedProps.newProp("Backup.backupOnOpen", true);
    /**
     * The default is ModelBackup's autosave period converted to minutes, stored as a plain double.
     */
    static public final TypedProp<Double> BACKUP_AUTOSAVE_INTERVAL = TypedProps.newProp("Backup.autosave.interval",
        ModelBackup.DEF_AUTOSAVE_PERIOD.getValue(NonSI.MINUTE)
    );

    /**
     * Whether to check for a new version upon startup of the application.
     */
    static public final TypedProp<Boolean> CHECK_VERSION_STARTUP = TypedProps.newProp("CHECK_VERSION_STARTUP", true);

    static public final TypedProp<Boolean> BACKUP_CUSTOMDIR = TypedProps.newProp("Backup.customdir", false);
    static public final TypedProp<String> BACKUP_CUSTOMDIR_PATH = TypedProps.newProp("Backup.customdir.path", "");

    static public final TypedProp<Boolean> KEY_ANNOTATE = TypedProps.newProp("AnnotateLevelNames", false);
    public static final TypedProp<Integer> UNDO_STACK_SIZE = TypedProps.newProp("UndoStackSize", 50);
    static public final TypedProp<Boolean> KEY_HARDWARE_SKINNING_VP10 = TypedProps.newProp("ModelView.useHardwareSkinning", false);
    static public final TypedProp<Boolean> KEY_HARDWARE_SKINNING_GLSL140 = TypedProps.newProp("ModelView.useHardwareSkinningGLSL140", false);
    /**
     * 256 * 1024 * 1024L = 268,435,456 bytes (256 MiB). The L suffix makes the product a long,
     * which matches TypedProp<Long>.
     */
    static public final TypedProp<Long> KEY_RFIXED_MAX_VB_SIZE = TypedProps.newProp("ModelView.rfixed.maxVBSize", 256 * 1024 * 1024L);

    /**
     * Property key that identifies the location of the licenses.
     */
    static public final TypedProp<String> KEY_LICENSEDIR_PROP = TypedProps.newProp("LicenseDir", getDefaultLicenseDir());

    /**
     * Property key that identifies the license server.
     */
    static public final TypedProp<String> KEY_LICENSEDSERVER_PROP = TypedProps.newProp("LicenseServer", "");

    static public final TypedProp<String> LastScreenShotAbsoluteProp = TypedProps.newProp("File.lastAbs.ScreenShot", "");
    /**
     * Default screenshot size is 1024 x 768.
     */
    static public final TypedProp<Integer> LastScreenShotWidth = TypedProps.newProp("File.screenShot.width", 1024);
    static public final TypedProp<Integer> LastScreenShotHeight = TypedProps.newProp("File.screenShot.height", 768);
    static public final TypedProp<Boolean> LastScreenShotPyroButton = TypedProps.newProp("File.screenShot.pyroButton", true);
    static public final TypedProp<Boolean> POVScreenShotPOVFile = TypedProps.newProp("File.screenShot.POVFile", false);
    static public final TypedProp<Boolean> POVScreenShotAntiAlias = TypedProps.newProp("File.screenShot.AntiAlias", true);
    static public final TypedProp<Boolean> POVScreenShotShadows = TypedProps.newProp("File.screenShot.Shadows", true);
    static public final TypedProp<Boolean> ShowCustomProfilesWarning = TypedProps.newProp("ProfilesPanel.showProfilesWarning", true);

    /**
     * Whether or not to show unit guides for the model view
     */
    static public final TypedProp<Boolean> ShowGuidesProp = TypedProps.newProp("ModelView.showGuides", true);

    /**
     * Whether or not to show the system mouse in the model view
     */
    static public final TypedProp<Boolean> ShowSystemMouseProp = TypedProps.newProp("ModelView.showSystemMouse", true);

    /**
     * Whether or not to texture the components on the display 3d
     */
    static public final TypedProp<Boolean> ShowTexturesProp3d = TypedProps.newProp("ModelView.3d.showTextures", true);

    /**
     * Whether or not to draw the outlines on items in the display 3d
     */
    static public final TypedProp<Boolean> ShowOutlinesProp3d = TypedProps.newProp("ModelView.3d.showOutlines", true);

    /**
     * Whether or not to draw the display 3d in wireframe mode only
     */
    static public final TypedProp<Boolean> DrawWireframeProp3d = TypedProps.newProp("ModelView.3d.drawWireframe", false);

    /**
     * Whether or not to use smooth or facet lighting
     */
    static public final TypedProp<Boolean> UseSmoothLightingProp3d = TypedProps.newProp("ModelView.3d.useSmoothLighting", true);

    /**
     * Default opacity applied to opaque items
     */
    static public final TypedProp<Float> OpacityProp3d = TypedProps.newProp("ModelView.3d.opacity", 1.0f);

    /**
     * Whether or not to texture the components on the display 2d
     */
    static public final TypedProp<Boolean> ShowTexturesProp2d = TypedProps.newProp("ModelView.2d.showTextures", true);

    /**
     * Whether or not to draw the outlines on items on the 2d display
     */
    static public final TypedProp<Boolean> ShowOutlinesProp2d = TypedProps.newProp("ModelView.2d.showOutlines", true);

    /**
     * Whether or not to draw the display 2d in wireframe mode
     */
    static public final TypedProp<Boolean> DrawWireframeProp2d = TypedProps.newProp("ModelView.2d.drawWireframe", false);

    /**
     * Whether or not to use smooth or facet lighting in 2d
     */
    static public final TypedProp<Boolean> UseSmoothLightingProp2d = TypedProps.newProp("ModelView.2d.useSmoothLighting", false);

    /**
     * Default opacity applied to opaque items in 2d
     */
    static public final TypedProp<Float> OpacityProp2d = TypedProps.newProp("ModelView.2d.opacity", 1.0f);

    /**
     * Stores the rule for coloring the rooms in the model view
     */
    static public final TypedProp<Integer> ColorRoomsByProp = TypedProps.newProp("ModelView.colorBy", MerlinDispProps.ColorRoomsBy.SET_COLOR.prefId);

    @Deprecated
    static public final TypedProp<Boolean> KEY_USEVERTEXBUFFERS = TypedProps.newProp("ModelView.useVertexBuffers", false);
    @Deprecated
    static public final TypedProp<Boolean> SCENE_SHADERS = TypedProps.newProp("ModelView.scene.shaders", true);
    @Deprecated
    static public final TypedProp<Double> SCENE_ANISOTROPIC_FILTERING = TypedProps.newProp("ModelView.scene.anisotropicFilter", 4.0);
    @Deprecated
    static public final TypedProp<Integer> SCENE_MULTISAMPLES = TypedProps.newProp("ModelView.scene.multisamples", 4);

    /**
     * Whether results are opened through socket or on disk
     */
    static public final TypedProp<Boolean> OPEN_RESULTS_THROUGH_SOCKET = TypedProps.newProp("Results.openThroughSocket", true);

    /**
     * Last used edge display error
     */
    static public final TypedProp<Double> DISPLAY_EDGE_ERROR = TypedProps.newProp("Display.edgeError", 0.01);

    /**
     * Last used face display error
     */
    static public final TypedProp<Double> DISPLAY_FACE_ERROR = TypedProps.newProp("Display.faceError", 0.1);

    /**
     * Stores path for dialog-based open file dialog.
     */
    static public final TypedProp<String> OPEN_DIR_PREF = TypedProps.newProp("LastDir.Open", String.class);
    static public final TypedProp<String> LIB_DLG_LAST_LIB = TypedProps.newProp("LastLib.LibraryDlg", String.class);
    /**
     * Default is the Evdator application data directory.
     */
    static public final TypedProp<String> LIB_DLG_OPEN_DIR_PREF = TypedProps.newProp("LastDir.LibraryDlg", EvdatorApp.getAppDataDir("Evdator"));
    static public final TypedProp<String> AVATAR_IMPORT_DIR_PREF = TypedProps.newProp("LastDir.AvatarImport", String.class);

    static public final TypedProp<Boolean> MESH_OPTIMIZATION = TypedProps.newProp("Mesh.optimize", true);

    public static final TypedProp<Boolean> SKIP_UPDATE = TypedProps.newProp("Update.skip", false);
    public static final TypedProp<String> SKIP_UPDATE_VERSION = TypedProps.newProp("Update.skipVersion", "");
    /**
     * When null, Application prefs are used.
     */
    private static TeciProps s_installedPrefs = null;


    /**
     * Installs an alternate preferences object to be used for all operations
     */
    public static void installAlternate(TeciProps prefs) {
        // Passing null reverts later reads to the Application prefs.
        s_installedPrefs = prefs;
    }


    /**
     * Runs once during class initialisation, because it supplies a property default. The result is
     * <ALLUSERSPROFILE>\Application Data\Evdator\license, built with the platform separator.
     */
    private static String getDefaultLicenseDir() {
        final String dirSep = File.separator;
        final String programData = System.getenv("ALLUSERSPROFILE");
        return programData + dirSep + "Application Data" + dirSep + "Evdator" + dirSep + "license";
    }

    /**
     * Checked on every call, so installAlternate affects all later reads and writes.
     */
    public static TeciProps instance() {
        if (s_installedPrefs != null) { return s_installedPrefs; }

        return Application.getApp().getPrefs();
    }

    public static double getDouble(final TypedProp<Double> key) {
        return instance().getDouble(key);
    }

    /**
     * The stored number carries no unit; storeUnit must be the unit it was saved in.
     */
    public static UnitDouble getUnitDouble(final TypedProp<Double> key, final Unit storeUnit) {
        return new UnitDouble(instance().getDouble(key), storeUnit);
    }

    public static float getFloat(final TypedProp<Float> key) {
        return instance().getFloat(key);
    }

    public static String getString(final TypedProp<String> key) {
        return instance().getString(key);
    }

    public static int getInt(final TypedProp<Integer> key) {
        return instance().getInt(key);
    }

    public static boolean getBoolean(final TypedProp<Boolean> key) {
        return instance().getBoolean(key);
    }

    public static long getLong(final TypedProp<Long> key) {
        return instance().getLong(key);
    }

    /**
     * The TypedProp's type parameter is the only guarantee of the value's type.
     */
    public static <T> T get(final TypedProp<T> key) {
        return instance().get(key);
    }

    public static <T> void set(final TypedProp<T> key, final T value) {
        instance().set(key, value);
    }

    /**
     * Converts to storeUnit before storing. For example, 5 minutes saved with unit MINUTE stores
     * 5.0.
     */
    public static void set(final TypedProp<Double> key, final UnitDouble value, final Unit storeUnit) {
        set(key, value.getValue(storeUnit));
    }

    /**
     * A negative stored value, or one beyond the known constants (for example 9 with six
     * constants), falls back to VER_0000.
     */
    public static Version getVersion() {
        int ver = instance().getInt(VERSION);
        return (ver < Version.values().length && ver >= 0) ? Version.values()[ver] : Version.VER_0000;
    }

    public static void save() {
        // Writes only VERSION, stamping prefs with the newest constant's ordinal (currently 5).
        instance().set(VERSION, Version.curr().ordinal());
    }
}
