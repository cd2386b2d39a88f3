/*
 * Boots the application. The constructor loads preferences from a per-user file, main stops with
 * status 1 when startFromPrefs fails, and start builds everything on the event dispatch thread.
 * The fixed feature list supplies components that getComps filters by type; the event observers
 * and data models found there are wired to a single EvdatorData before the main window opens.
 * Static accessors reach the running app and its data model from anywhere, and exit saves both
 * preference stores and disposes every registered window.
 */
package evdator;

import java.awt.*;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import thunderheadeng.gui.Application;
import thunderheadeng.util.IEventObserver;

import evdator.actions.AMerlinOp;
import evdator.actions.EditFeature;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.schematics.LevelsFeature;
import evdator.feature.CoreFeature;
import evdator.feature.Feature;
import evdator.feature.comps.IDataModel;
import evdator.feature.flowpaths.FlowPathsFeature;
import evdator.feature.help.UserManualFeature;
import evdator.feature.plot.PlotFeature;
import evdator.feature.results.ResultsFeature;
import evdator.gui.MainFrame;
import evdator.io.OpenModelOp;
import evdator.io.contamx.SimulationFeature;
import evdator.unitsystem.SIUS;
import evdator.unitsystem.UnitSystem;

/** The Evdator application: license check, then features, data model and main window. */
public class EvdatorApp extends Application {
    private final List<Feature> d_features = new ArrayList<>();
    private final List<Window> d_frames = new ArrayList<>();
    private EvdatorData d_data;
    private JFrame d_mainFrame;

    public EvdatorApp() {
        try {
            // A missing file leaves the defaults in place; a read failure is only printed.
            if (prefsFile().isFile()) {
                getPrefs().load(prefsFile());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        EvdatorApp app = new EvdatorApp();
        // A failed check ends the process before any data model or window is created.
        if (!EvdatorLM.startFromPrefs(EvdatorLM.getInstance(), MerlinPrefs.instance())) {
            System.err.println(Intl.intl("Evdator cannot start: no valid license was found."));
            System.exit(1);
        }
        app.start(args);
    }

    /** On the EDT: data model, features, data models' init, main window, file argument. */
    public void start(String[] args) {
        // Blocks until startup finishes when called off the EDT, because onEdt waits.
        UIHook.onEdt(() -> startOnEdt(args));
    }

    private void startOnEdt(String[] args) {
        d_data = new EvdatorData();
        d_features.addAll(List.of(LevelsFeature.create(), FlowPathsFeature.create(), PlotFeature.create(),
            ResultsFeature.create(), UserManualFeature.create(), CoreFeature.create(), EditFeature.create(),
            SimulationFeature.create()));
        // Observers are attached before any data model is initialised so they also see the events
        // raised during init.
        getComps(IEventObserver.class).forEach(o -> d_data.getEvents().addObserver(o, false));
        // The pause batches the events from all registrations and inits until resumeUpdates; each
        // model registers its entry points before its own init.
        d_data.pauseUpdates();
        for (IDataModel dm : getComps(IDataModel.class)) {
            dm.registerEntryPointData();
            dm.init(d_data);
        }
        d_data.resumeUpdates();
        // The window is built only after every data model is initialised.
        d_mainFrame = new MainFrame(this);
        d_mainFrame.setVisible(true);
        // Only the first argument is used; the file is opened as an operation named
        // EvdatorApp.open, so it runs in an undo step and any runtime error is shown in a dialog.
        if (args.length > 0) {
            UIHook.run(this, "EvdatorApp.open", new AMerlinOp() {
                @Override
                public void run(EvdatorApp app, EvdatorData md) {
                    OpenModelOp.open(app, new File(args[0]));
                }
            }, 0);
        }
    }

    public static EvdatorApp getEvdatorApp() {
        return (EvdatorApp) getApp();
    }

    public static EvdatorData getAppData() {
        return getEvdatorApp().d_data;
    }

    public EvdatorData getData() {
        return d_data;
    }

    /** Every feature component that is an instance of type, in feature order. */
    public <T> List<T> getComps(Class<T> type) {
        // Recomputed on every call: components are walked feature by feature in the order listed
        // at startup, and within each feature in its own order.
        return d_features.stream().flatMap(f -> f.getComps().stream()).filter(type::isInstance).map(type::cast).toList();
    }

    public JFrame getMainFrame() {
        return d_mainFrame;
    }

    public Frame getActiveFrame() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // Falls back to the main frame when no window is active or the active one is not a Frame,
        // such as a dialog.
        return w instanceof Frame f ? f : d_mainFrame;
    }

    public void addFrame(Window w) {
        // Windows added here are disposed by exit.
        d_frames.add(w);
    }

    public UnitSystem getUnitSystem() {
        return SIUS.getInstance();
    }

    /** $APPDATA/name when APPDATA is set, else ~/.name. */
    public static String getAppDataDir(String name) {
        String base = System.getenv("APPDATA");
        // For name Evdator this gives the APPDATA folder plus "Evdator", or, when APPDATA is
        // unset, the home folder plus the hidden ".Evdator".
        return base != null ? base + File.separator + name : System.getProperty("user.home") + File.separator + "." + name;
    }

    /** Saves the prefs and disposes the windows. */
    public void exit() {
        // These preferences are saved on their own, before the properties file is written, so a
        // failure writing that file does not affect them.
        MerlinPrefs.save();
        try {
            // Creates the directory in case it does not exist yet; a write failure is printed and
            // the windows are still disposed.
            prefsFile().getParentFile().mkdirs();
            getPrefs().save(prefsFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        d_frames.forEach(Window::dispose);
        d_mainFrame.dispose();
    }

    private static File prefsFile() {
        return new File(getAppDataDir("Evdator"), "prefs.properties");
    }
}
