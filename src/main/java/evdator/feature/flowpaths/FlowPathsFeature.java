/*
 * Assembles the flow path feature: a composite data model holding a tree of flow paths, the tree
 * entry points that draw and validate each path, and the writers, ribbons, scene item, drawing
 * tools, paste handlers and operations, all packed into one Feature. Validation runs through two
 * callbacks: getErrors gives design-time warnings and getRuntimeErrors gives conflict warnings.
 * Both append the result of one shared getter, so a path with no zones is reported in both lists.
 */
package evdator.feature.flowpaths;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.Util3D;

import evdator.EntryPoint;
import evdator.EntryPointFactory;
import evdator.EntryPointHelper;
import evdator.Intl;
import evdator.actions.copypaste.DefaultPasteHandler;
import evdator.actions.copypaste.PasteHandler;
import evdator.data.schematics.SimError;
import evdator.feature.Feature;
import evdator.feature.comps.DefaultCompositeDataModel;
import evdator.feature.comps.FeatureUtil;
import evdator.feature.comps.ISelectionRibbon;
import evdator.gui.guiUtil;

/** Provides Flow Paths and Flow Elements.
 */
public class FlowPathsFeature {
    /**
     * Key under which the FlowPathRoot is stored and fetched with getComponentData, both here and
     * by the show-flow-paths commands.
     */
    public static final String GUID = "flowpaths.data";
    public static final int SEQ_IX = 47;

    public static final ImageIcon ICON = guiUtil.loadIconSvg(FeatureUtil.getRequiredResource(FlowPath.class, "icons/route.svg"), 16);
    /**
     * Grey-tinted icon that getIcon below returns for exterior paths in place of the plain icon.
     */
    public static final ImageIcon ICON_AMBIENT = guiUtil.loadIconSvg(FeatureUtil.getRequiredResource(FlowPath.class, "icons/route-a.svg"), new Color(80, 80, 80), 16);

    /**
     * Tolerance built from an angle of one degree and used below to decide whether the normals of
     * the start and end walls count as parallel.
     */
    private static final double WALL_NORMAL_TOLERANCE = Util3D.toParallelTol(Math.toRadians(1.0));

    public static Feature create() {
        // The supplier makes a new, empty FlowPathRoot whenever the model needs a fresh root.
        DefaultCompositeDataModel<FlowPathRoot, FlowPath> pathData = new DefaultCompositeDataModel<>(() -> new FlowPathRoot(), FlowPathsFeature.GUID, FlowPathsFeature.SEQ_IX);

        pathData.addEntryPoint(EntryPointHelper.rootEP(FlowPathRoot.class, ICON));
        pathData.addEntryPoint(EntryPointHelper.groupEP(FlowPathsFeature.GUID, FlowPathRoot.FlowPathNode.class, ICON, Intl.intl("Flow Path Group")));

        EntryPointHelper<FlowPath> flowpathEp = pathData.addEntryPoint(EntryPointHelper.objectEP(FlowPathsFeature.GUID, FlowPath.class, ICON, Intl.intl("Flow Path")));
        // The name group is taken from every FlowPath flattened out of the whole root, not just
        // from the path's own group.
        flowpathEp.getNameGroup = EntryPointFactory.nameGroup(vd -> ((FlowPathRoot) vd.getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class));
        flowpathEp.getIcon = (data, fp, unused) -> fp.isExterior() ? ICON_AMBIENT : ICON;

        // Shared getter that returns an empty list for a connected path, or one CRITICAL error
        // naming the path; both getErrors and getRuntimeErrors append its result.
        EntryPoint.Getter<FlowPath, Collection<? extends SimError>> invalidErr = (vd, fp) -> {
            List<SimError> errors = new ArrayList<>();
            if (fp.isInvalid()) {
                String error = String.format(Intl.intl("%s is not connected to any zones."), fp.getName());
                String fix = Intl.intl("Delete Flow Path or re-attach to a surface.");
                errors.add(new SimError(SimError.Level.CRITICAL, error, fix, fp));
            }
            return errors;
        };
        flowpathEp.getErrors = (vd, fp) -> {
            List<SimError> errors = new ArrayList<>();

            //Warning for non-parallel area
            if (!fp.get(FlowPath.OVERWRITE_MULTIPLIER)
                && fp.get(FlowPath.START_COMP) != null
                && fp.get(FlowPath.END_COMP) != null
                && fp.get(FlowPath.START_COMP) != fp.get(FlowPath.END_COMP)
                && fp.get(FlowPath.START_WALL) != null
                && fp.get(FlowPath.END_WALL) != null
            ) {
                // Reached only when no multiplier overrides the area and both ends sit on walls of
                // two different components. For example, a path whose start and end refer to the
                // same component skips the check entirely.
                Vector3d norm1 = fp.get(FlowPath.START_NORMAL);
                Vector3d norm2 = fp.get(FlowPath.END_NORMAL);
                // Differing normals trigger a MODERATE warning because the computed area may not
                // match the intended one; the suggested remedy is a multiplier.
                if (!Util3D.testParallel(norm1, norm2, FlowPathsFeature.WALL_NORMAL_TOLERANCE)) {
                    errors.add(new SimError(SimError.Level.MODERATE, "<html>" + Intl.intl("The flow path connects non-parallel walls. The calculated flow area might not match the desired value.<p>Manually enter the <b>Area</b> in the property panel."), "<html>" + Intl.intl("Specify a <b>Multiplier</b> for the flow path."), fp));
                }
            }
            //Error for connection-type change
            if (fp.getInitialConnType().isExterior() != fp.isExterior()) {
                String ZAtoZZ = String.format(Intl.intl("%s has changed from zone-ambient."), fp.getName());
                String ZZtoZA = String.format(Intl.intl("%s has changed from zone-zone to zone-ambient."), fp.getName());
                // The message follows the current state: a path that is exterior now must have
                // started as zone-zone, and otherwise it started as zone-ambient.
                String error = fp.isExterior() ? ZZtoZA : ZAtoZZ;
                String fix = Intl.intl("Delete and create a new flow path.");
                errors.add(new SimError(SimError.Level.MODERATE, error, fix, fp));
            }
            //adding invalid connection errors
            errors.addAll(invalidErr.get(vd, fp));
            return errors;
        };
        // Runtime errors hold conflicts with other flow paths plus the same no-zone error used at
        // design time.
        flowpathEp.getRuntimeErrors = (vd, fp) -> {
            List<SimError> errors = new ArrayList<>();
            //adding conflict errors
            Collection<FlowPath> conflicts = fp.getConflicts();
            if (conflicts.size() != 0) {
                // The path itself goes first, then every conflicting path, so the SimError refers
                // to all of them. For example, two conflicts give a list of three objects.
                List<FlowPath> objs = new ArrayList<>(conflicts.size() + 1);
                objs.add(fp);
                objs.addAll(conflicts);
                String error = String.format(Intl.intl("%s has possible conflicts with Flow Paths of the same type."), fp.getName());
                String fix = Intl.intl("Delete or move the conflicting Flow Paths.");
                errors.add(new SimError(SimError.Level.MODERATE, error, fix, objs));
            }
            errors.addAll(invalidErr.get(vd, fp));
            return errors;
        };

        FlowElementData elementData = new FlowElementData();
        FlowPathPrjWriter pathWriter = new FlowPathPrjWriter();
        FlowElementPrjWriter elementWriter = new FlowElementPrjWriter();
        EditFlowElementOp editFlowElemOp = new EditFlowElementOp();
        FindShaftOp shaftSearchOp = new FindShaftOp();
        // The flow element ribbon is built on the uiHook of the same EditFlowElementOp instance
        // that is also passed to the Feature.
        ISelectionRibbon elemRibbon = ISelectionRibbon.newDefaultSelectionRibbon(FlowElement.class, editFlowElemOp.uiHook);
        ISelectionRibbon ribbonItem = new FlowPathRibbon();
        FlowPathSceneItem sceneItem = new FlowPathSceneItem();
        NewFlowPath1Pt tool1Pt = new NewFlowPath1Pt();
        NewFlowPath2Pt tool2Pt = new NewFlowPath2Pt();
        PasteHandler pathsPasteHandler = new DefaultPasteHandler(FlowPathRoot.class);
        PasteHandler elementsPasteHandler = new DefaultPasteHandler(FlowElementRoot.class);
        // ShowFlowPaths contributes three entries to the Feature: its menu items and its two
        // hotkeys.
        ShowFlowPaths sfpComp = new ShowFlowPaths();

        //Package our contributions.
        return new Feature(
            pathData,
            elementData,
            pathWriter,
            elementWriter,
            ribbonItem,
            elemRibbon,
            sceneItem,
            tool1Pt,
            tool2Pt,
            pathsPasteHandler,
            elementsPasteHandler,
            editFlowElemOp,
            shaftSearchOp,
            new EditFlowElementsMgrOp(),
            new DebugOp(),
            new FlowElementOISHandler(),
            new FlowPathOISHandler(),
            sfpComp.appMenuItems,
            sfpComp.hkShowAmbient,
            sfpComp.hkShowInternal);
    }
}
