package evdator;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProps;

import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.LevelRoot;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.comps.IDataModel;

/** Starts the program once behind the license check, as main does after it, and builds small models. */
public final class TestSupport {
    private static EvdatorApp s_app;
    /** The message the program showed at start, given a text file instead of a model. */
    public static volatile String startMessage;

    public static synchronized EvdatorApp app() {
        if (s_app == null) {
            s_app = new EvdatorApp();
            // A hotkey bound in the prefs, as a user's prefs file does, before the main window is built.
            MerlinPrefs.set(TypedProps.newProp("Shortcut.showAmbientFlowPaths", String.class), "ctrl shift A");
            File notModel = new File(System.getProperty("java.io.tmpdir"), "evdator-not-a-model.txt");
            try {
                Files.writeString(notModel.toPath(), "not a model");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Thread answer = new Thread(() -> {
                for (int i = 0; i < 100 && startMessage == null; i++) {
                    LockSupport.parkNanos(100_000_000);
                    SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog)
                        .forEach(w -> {
                            startMessage = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
                            w.dispose();
                        }));
                }
            });
            answer.setDaemon(true);
            answer.start();
            s_app.start(new String[] {notModel.getPath()});
        }
        return s_app;
    }

    /** Empties the running model through every data model's reset, as a new model does. */
    public static EvdatorData newModel() {
        EvdatorData md = app().getData();
        onEdt(() -> {
            md.pauseUpdates();
            app().getComps(IDataModel.class).forEach(dm -> dm.reset(md));
            md.resumeUpdates();
        });
        return md;
    }

    /** Two 3 m levels: rooms A (x 0..4) and B (x 4..8), y 0..3, below; C (x 0..8, y 0..3) above. */
    public static SchematicRoom[] twoLevels(EvdatorData md) {
        return onEdt(() -> {
            LevelRoot levels = md.getComponentData(LevelRoot.GUID);
            Floor lower = new Floor("Level 1");
            Floor upper = new Floor("Level 2");
            upper.set(Floor.ELEVATION, new UnitDouble(3, SI.METER));
            SchematicRoom a = room("A", 0, 4), b = room("B", 4, 8), c = room("C", 0, 8);
            lower.add(a);
            lower.add(b);
            upper.add(c);
            levels.add(lower);
            levels.add(upper);
            return new SchematicRoom[] {a, b, c};
        });
    }

    public static SchematicRoom room(String name, double x0, double x1) {
        SchematicRoom r = new SchematicRoom(name);
        r.set(SchematicRoom.OUTLINE, List.of(new Point3d(x0, 0, 0), new Point3d(x1, 0, 0), new Point3d(x1, 3, 0), new Point3d(x0, 3, 0)));
        return r;
    }

    /** Runs a hook as a menu click does. */
    public static void click(UIHook hook) {
        onEdt(() -> hook.actionPerformed(new ActionEvent(app().getMainFrame(), ActionEvent.ACTION_PERFORMED, "")));
    }

    public static void onEdt(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    public static <T> T onEdt(Callable<T> c) {
        app();
        AtomicReference<T> res = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    res.set(c.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return res.get();
    }
}
