/*
 * Saves the running model to temporary .vnts files stamped with a chosen version number, reopens
 * them the way File > Open does, and checks which upgrade steps run for each version. The steps
 * checked are: wind profile references that point outside the model, legacy tags, the initial
 * connection type, and a multiplier written without units. write serializes the current components
 * and each path's start and end components. open runs OpenModelOp.open on the EDT and stores the
 * raw connection types in the shared static init before the test reads it. open also checks that a
 * "Load Warnings" dialog appears exactly when the report has warnings, then closes it.
 */
package evdator.io;

import static evdator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Window;
import java.io.*;
import java.util.*;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;
import org.junit.jupiter.api.Test;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.WarningReport;

import evdator.data.EvdatorData;
import evdator.data.schematics.LevelRoot;
import evdator.feature.flowpaths.*;
import evdator.feature.tags.Tag;
import evdator.feature.windprofiles.*;

class OpenModelTest {
    /**
     * Component key of the wind profile root, used both when writing the file and when reading
     * profiles back.
     */
    static final String WP = "WindProfile.data";

    /** A .vnts of the running model at that version; {@code unitless} is written as a bare Double. */
    static File write(int ver, Object unitless) throws IOException {
        File f = File.createTempFile("evd", ".vnts");
        f.deleteOnExit();
        Map<String, Object> comps = new LinkedHashMap<>();
        // The LinkedHashMap keeps these four components in this order in the written map.
        for (String k : List.of(LevelRoot.GUID, FlowElementData.GUID, FlowPathsFeature.GUID, WP))
            comps.put(k, app().getData().getComponentData(k));
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f)) {
            { enableReplaceObject(true); }
            @Override
            protected Object replaceObject(Object x) {
                // replaceObject sees every object written, and the identity test swaps only that
                // exact instance for its bare double; passing null never matches, so nothing is
                // replaced.
                return x == unitless ? ((UnitDouble) x).getValue(Unit.ONE) : x;
            }
        }) {
            // Layout written: the version int, then the component map, then the start and end
            // component of each path in paths() order.
            o.writeInt(ver);
            o.writeObject(comps);
            for (FlowPath fp : paths()) {
                o.writeObject(fp.get(FlowPath.START_COMP));
                o.writeObject(fp.get(FlowPath.END_COMP));
            }
        }
        return f;
    }

    static List<FlowPath> paths() {
        // Copies the paths flattened from the root into a new list, so tests can index them in
        // tree order; index 0 is the first path created.
        return new ArrayList<>(((FlowPathRoot) app().getData().getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class));
    }

    @SuppressWarnings("unchecked")
    static TypedProp<Object> raw(String key) {
        // Finds the prop by its key string, and get() throws if no prop has that key; the cast to
        // Object lets tests store values of any type, such as UnSet or a tag set.
        return (TypedProp<Object>) FlowPath.PROP_TYPES.getProps().stream().filter(p -> p.key.equals(key)).findFirst().get();
    }

    /** An interior path with legacy tags, no initial connection type and a profile outside the model. */
    static FlowPath legacyPath(EvdatorData md, String prof, double coef) {
        FlowPath fp = NewFlowPath1Pt.create(md, new Point3d(4, 1, 1));
        fp.set(raw("FlowPath.INIT_CXN_TYPE"), FlowPathInitConnection.UnSet);
        fp.set(raw("FlowPath.TAGS"), Set.of(new Tag("T")));
        // The profile is not added to the model's WindProfileRoot, so the path refers to a profile
        // the model lacks unless a test adds one with the same name.
        WindProfile w = profile(prof, coef);
        w.set(WindProfile.DESC, "old");
        fp.set(FlowPath.WIND_PROFILE, w);
        return fp;
    }

    static WindProfile profile(String name, double coef) {
        WindProfile w = new WindProfile(name);
        w.set(WindProfile.COEFFICIENTS, List.of(coef));
        return w;
    }

    /**
     * Static so the EDT lambda in open can assign it; it is overwritten on every open and lists
     * one value per path in paths() order.
     */
    static List<Object> init;

    /** Opens as File > Open does; init holds the paths' stored connection types before the tree reads them. */
    static WarningReport open(File f) {
        WarningReport w = onEdt(() -> {
            WarningReport r = OpenModelOp.open(app(), f);
            init = paths().stream().map(p -> p.get(raw("FlowPath.INIT_CXN_TYPE"))).toList();
            return r;
        });
        // Runs after the open call has finished on the EDT; it counts the visible "Load Warnings"
        // dialogs and disposes them so that later opens count afresh.
        int shown = onEdt(() -> {
            int n = 0;
            for (Window d : Window.getWindows())
                if (d.isVisible() && d instanceof Dialog g && g.getTitle().equals("Load Warnings")) {
                    d.dispose();
                    n++;
                }
            return n;
        });
        // Exactly one dialog when the report has warnings, and none when it is empty.
        assertEquals(w.isEmpty() ? 0 : 1, shown);
        return w;
    }

    @Test
    void startArgumentThatIsNoModelShowsTheOpenError() {
        // Calling app() makes sure the application has started before startMessage is read.
        app();
        assertTrue(startMessage.contains("Could not read"), startMessage);
    }

    @Test
    void opensVersion207FileWithUpdates() throws Exception {
        EvdatorData md = newModel();
        twoLevels(md);
        File f = onEdt(() -> {
            ((WindProfileRoot) md.getComponentData(WP)).add(profile("W", 1));
            legacyPath(md, "W", 1);
            legacyPath(md, "V", 2);
            legacyPath(md, "V", 3);
            // null means no value is written as a bare Double.
            return write(207, null);
        });
        // Selects the paths before opening, so that the check below shows the open cleared the
        // selection.
        onEdt(() -> md.selection.set(paths()));
        WarningReport w = open(f);
        assertEquals(Set.of(), md.selection.getSelected(Object.class));
        assertEquals(List.of("Replaced the missing reference with existing Wind Profile, \"W\".",
                "Added missing Wind Profile to the model.", "Added missing Wind Profile to the model."),
                w.getWarnings().stream().map(x -> x.resolution).toList());
        List<WindProfile> profs = List.copyOf(((WindProfileRoot) md.getComponentData(WP)).getChildren());
        // The second missing "V" is a separate object with the same name, so it is added as V_01.
        assertEquals("[W, V, V_01]", profs.toString());
        List<FlowPath> ps = paths();
        for (int i = 0; i < 3; i++) {
            assertSame(profs.get(i), ps.get(i).get(FlowPath.WIND_PROFILE));
            assertEquals("[T]", ps.get(i).getTags().toString());
            // Version 207 is below 214, so the stored UnSet is read back as IntInt; it is also
            // below 210, so tag T is kept.
            assertEquals(FlowPathInitConnection.IntInt, init.get(i));
        }
    }

    @Test
    void versionStepsApplyOnlyToOlderFiles() throws Exception {
        EvdatorData md = newModel();
        twoLevels(md);
        UnitDouble two = new UnitDouble(2, Unit.ONE);
        // These versions fall on both sides of each threshold checked below: 208 for warnings, 210
        // for tags, 214 for the connection type, and 201 alone for the multiplier.
        int[] vers = {201, 210, 215};
        List<File> files = onEdt(() -> {
            FlowElement len = FlowElementData.newElement("L", null);
            len.set(FlowElement.LEAKAGE_AREA_TYPE, FlowElement.LeakageAreaType.LENGTH);
            ((FlowElementRoot) md.getComponentData(FlowElementData.GUID)).add(len);
            FlowPath fp = legacyPath(md, "X", 1);
            fp.set(FlowPath.FLOW_ELEMENT, len);
            fp.set(FlowPath.OVERWRITE_MULTIPLIER, true);
            fp.set(FlowPath.MULTIPLIER, two);
            List<File> fs = new ArrayList<>();
            for (int v : vers)
                fs.add(write(v, v == 201 ? two : null));
            return fs;
        });
        for (int i = 0; i < 3; i++) {
            int v = vers[i];
            // Each file is opened in turn into the same application, and the single path is then
            // paths().get(0).
            WarningReport w = open(files.get(i));
            FlowPath fp = paths().get(0);
            // 201 gives a warning for the missing profile X; 210 and 215 give none.
            assertEquals(v < 208, !w.isEmpty(), "" + v);
            assertEquals(v < 210, !fp.getTags().isEmpty(), "" + v);
            // 201 and 210 turn UnSet into IntInt, while 215 keeps UnSet.
            assertEquals(v < 214 ? FlowPathInitConnection.IntInt : FlowPathInitConnection.UnSet, init.get(0));
            // The bare 2 from the 201 file comes back as 2 m; the later files keep the unitless 2.
            assertEquals(new UnitDouble(2, v == 201 ? SI.METER : Unit.ONE), fp.get(raw("FlowPath.MULTIPLIER")));
        }
    }
}
