/*
 * Plugs the results data into the model as a component under GUID. init installs an empty root,
 * reset clears it, and loadFrom copies a source model's root into the destination's existing root.
 * addTreeRoots places the root in the tree at SEQ_IX. registerEntryPointData supplies tree icons
 * for results nodes, plus a bold italic font for simulation and vis roots that have visible
 * leaves.
 */
package evdator.feature.results;

import java.awt.Font;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.UIManager;

import thunderheadeng.util.GroupedSequence;

import evdator.EntryPointHelper;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.feature.comps.IDataModel;
import evdator.gui.guiUtil;

public class ResultsDataComp implements IDataModel {
   static final Icon icon_wind = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/wind.svg"), 16);
   static final Icon icon_vectorBezier2 = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/vector-bezier-2.svg"), 16);
   static final Icon icon_chartInfographic = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/chart-infographic.svg"), 16);
   static final Icon icon_fileAnalytics = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/file-analytics.svg"), 16);
   static final Icon icon_fileText = guiUtil.loadIconSvg(ResultsDataComp.class.getResource("icons/file-text.svg"), 16);
   /**
    * The key the whole package uses to fetch the results root from the model.
    */
   public static final String GUID = "results.data";
   /**
    * The root's position among the tree roots.
    */
   static final int SEQ_IX = 103;

   @Override
   public void init(EvdatorData md) {
      md.setComponentData(GUID, new DataNode.ResultsRoot());
   }

   @Override
   public void reset(EvdatorData md) {
      DataNode.ResultsRoot dataRoot = md.getComponentData(GUID);
      dataRoot.clear();
   }

   @Override
   public void loadFrom(EvdatorData src, EvdatorData dest) {
      // restoreFrom copies state into the destination's existing root instead of swapping objects;
      // replaceInSel then puts destComp in place of srcComp in the destination selection. The
      // assert checks that the stored root is still the same object.
      DataNode.ResultsRoot srcComp = src.getComponentData(GUID);
      DataNode.ResultsRoot destComp = dest.getComponentData(GUID);
      destComp.restoreFrom(srcComp);
      dest.replaceInSel(srcComp, destComp);

      assert destComp == dest.getComponentData(GUID);
   }

   @Override
   public void addTreeRoots(EvdatorData md, GroupedSequence roots) {
      roots.add(SEQ_IX, md.getComponentData(GUID));
   }

   @Override
   public void registerEntryPointData() {
      EntryPointHelper<DataNode> rdnHelper = EntryPointHelper.helperEP(DataNode.class);
      // The root gets the chart icon, merged data the analytics icon, text data the text icon, and
      // any other node gets null.
      rdnHelper.getIcon = (md, obj, callback) -> {
         if (obj instanceof DataNode.ResultsRoot) {
            return icon_chartInfographic;
         } else if (obj instanceof DataNode.MergedData) {
            return icon_fileAnalytics;
         } else {
            return obj instanceof DataNode.TextData ? icon_fileText : null;
         }
      };
      // Simulation and vis roots are drawn bold italic when any leaf
      // below them is visible, and plain otherwise.
      rdnHelper.getBaseFont = (md, node) -> {
         Font plain = UIManager.getFont("Tree.font");
         if (node instanceof DataNode.SimulationRoot || node instanceof DataNode.VisRoot) {
            Composite<?> obj = (Composite<?>)node;
            // The leaves are gathered again each time the font is requested, walking every VisLeaf
            // below the node.
            Collection<DataNode.VisLeaf> visLeaves = obj.flatten(DataNode.VisLeaf.class);
            if (visLeaves.stream().anyMatch(DataNode.VisLeaf::isVisible)) {
               return plain.deriveFont(Font.BOLD | Font.ITALIC);
            }
         }

         return plain;
      };
      // Registered only after both callbacks are set.
      rdnHelper.register();
   }
}
