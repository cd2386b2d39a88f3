/*
 * Three UI hooks share one operation, OpenResult, and differ only in how they pick the data node.
 * The first uses the current selection and serves double-click and the context menu; the other two
 * use the results root's node-zone or link-path flow nodes from the results menu. Text nodes show
 * their raw content, while merged nodes are converted to the app's unit system and shown as CSV.
 * Both are escaped into an HTML template, written to a temp file and opened with the desktop's
 * handler. Selection and model events toggle the enabled state of the open hook only.
 */
package evdator.feature.results;

import java.awt.Desktop;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Matcher;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jscience.physics.units.SI;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.IContextMenuItem;
import evdator.feature.comps.IDefaultAction;
import evdator.unitsystem.UnitSystem;

class OpenFileAction implements IAppMenuItem, IContextMenuItem, IDefaultAction, IEventObserver {
   /**
    * Enabled only when the selection is a single TextData or MergedData; nothing in this class
    * disables the two show hooks.
    */
   private final UIHook open = new UIHook(new OpenResult(OpenFileAction::getDataNodeFromSelection), Intl.intl("Open File"));
   private final UIHook showNodeZoneFlowsData = new UIHook(new OpenResult(OpenFileAction::getNodeZoneFlowsData), Intl.intl("Show Node-Zone Flows"));
   private final UIHook showLinkPathFlowsData = new UIHook(new OpenResult(OpenFileAction::getLinkPathFlowsData), Intl.intl("Show Link-Path Flows"));

   /**
    * Returns the first DataNode the selection set yields, which with several selected nodes
    * depends on the set's iteration order, or null when none is selected.
    */
   private static DataNode getDataNodeFromSelection(EvdatorApp app, EvdatorData md) {
      Set<DataNode> dataNodes = md.selection.getSelected(DataNode.class);
      if (dataNodes.iterator().hasNext()) {
         return dataNodes.iterator().next();
      } else {
         return null;
      }
   }

   private static DataNode getNodeZoneFlowsData(EvdatorApp app, EvdatorData data) {
      DataNode.ResultsRoot resultsRoot = data.getComponentData(ResultsDataComp.GUID);
      return resultsRoot.nodeZoneFlows;
   }

   private static DataNode getLinkPathFlowsData(EvdatorApp app, EvdatorData data) {
      DataNode.ResultsRoot resultsRoot = data.getComponentData(ResultsDataComp.GUID);
      return resultsRoot.linkPathData;
   }

   public static class OpenResult extends AMerlinOp {
      private final BiFunction<EvdatorApp, EvdatorData, DataNode> getDataNode;

      public OpenResult(BiFunction<EvdatorApp, EvdatorData, DataNode> getDataNode) {
         this.getDataNode = getDataNode;
      }

      @Override
      public void run(EvdatorApp app, EvdatorData md) {
         // On null a message is shown; neither instanceof branch below matches null, so nothing
         // else happens.
         DataNode obj = this.getDataNode.apply(app, md);
         if (obj == null) {
            String msg = Intl.intl("Unable to view results data. Have you run the simulation?");
            JOptionPane.showMessageDialog(app.getMainFrame(), msg);
         }

         // escapeHtml4 turns characters such as < and & into entities, so the output shows
         // literally inside the pre block.
         if (obj instanceof DataNode.TextData) {
            DataNode.TextData node = (DataNode.TextData)obj;
            String content = node.get(NodeProps.STR_CONTENT);
            OpenFileAction.showHtmlResult(node.getName(), "", String.format("<pre>%s</pre>", StringEscapeUtils.escapeHtml4(content)));
         } else if (obj instanceof DataNode.MergedData) {
            UnitSystem usys = app.getUnitSystem();
            DataNode.MergedData node = (DataNode.MergedData)obj;
            DataTable rawDataTable = node.getData();
            // dP and Pressure go from Pa to the system pressure unit, Flow0 and Flow1 from kg/s to
            // the design flow unit, and Temperature from K to the system temperature unit. Density
            // passes through unchanged under a fixed kg/m3 header. Headers take the unit's text,
            // so with a pressure unit printing as "psi" the header "dP" becomes "dP (psi)".
            DataTable xformData = DataTable.convertColUnits(
               rawDataTable,
               new DataTable.ColTransform("dP", String.format("dP (%s)", usys.getPressure().toString()), SI.PASCAL, usys.getPressure()),
               new DataTable.ColTransform(
                  "Flow0", String.format("Flow0 (%s)", usys.getDesignFlowRate().toString()), SI.KILO(SI.GRAM).divide(SI.SECOND), usys.getDesignFlowRate()
               ),
               new DataTable.ColTransform(
                  "Flow1", String.format("Flow1 (%s)", usys.getDesignFlowRate().toString()), SI.KILO(SI.GRAM).divide(SI.SECOND), usys.getDesignFlowRate()
               ),
               new DataTable.ColTransform(
                  "Temperature", String.format("Temperature (%s)", usys.getTemperature().toString()), SI.KELVIN, usys.getTemperature()
               ),
               new DataTable.ColTransform("Pressure", String.format("Pressure (%s)", usys.getPressure().toString()), SI.PASCAL, usys.getPressure()),
               new DataTable.ColTransform("Density", "Density (kg/m3)", val -> val)
            );
            String content = xformData.toCsvString();
            OpenFileAction.showHtmlResult(node.getName(), "", String.format("<pre>%s</pre>", StringEscapeUtils.escapeHtml4(content)));
         }
      }
   }

   private static void showHtmlResult(String title, String head, String body) {
      // template.html is read next to this class, and each placeholder comment is replaced.
      // quoteReplacement is needed because replaceAll reads $ and backslash in the replacement
      // specially, so a title containing "$1" would otherwise be misread or throw.
      try (InputStream templateFile = OpenFileAction.class.getResourceAsStream("template.html")) {
         String template = IOUtils.toString(templateFile, StandardCharsets.UTF_8)
            .replaceAll("<!--title-->", Matcher.quoteReplacement(title))
            .replaceAll("<!--head-->", Matcher.quoteReplacement(head))
            .replaceAll("<!--body-->", Matcher.quoteReplacement(body));
         // Every open writes a new temp file prefixed "evdator", and nothing here removes it.
         Path tmpPath = Files.createTempFile("evdator", ".html");
         FileUtils.writeStringToFile(tmpPath.toFile(), template, StandardCharsets.UTF_8);
         // The page opens with whatever the platform associates with .html files.
         Desktop.getDesktop().open(tmpPath.toFile());
      } catch (Exception e) {
         e.printStackTrace();
         JOptionPane.showMessageDialog(EvdatorApp.getEvdatorApp().getMainFrame(), e.toString(), Intl.intl("Error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Rechecks the enabled state only on a selection change, model reset or model load.
    */
   public void update(Events events) {
      IEventRecord<IDomainObject> changelog = events.getEvents(IDomainObject.class);
      if (changelog.containsChange(EvdatorData.SELECTION_CHANGED)
         || changelog.containsChange(EvdatorData.MODEL_RESET)
         || changelog.containsChange(EvdatorData.MODEL_LOADED)) {
         EvdatorData md = EvdatorApp.getAppData();

         // Checked only when assertions are enabled.
         assert md != null;

         this.updateEnabled(md);
      }
   }

   private void updateEnabled(EvdatorData md) {
      boolean enabledFlag = md.selection.isSingleExclusive(DataNode.TextData.class) || md.selection.isSingleExclusive(DataNode.MergedData.class);
      this.open.setEnabled(enabledFlag);
   }

   @Override
   public Collection<UIHook> getDoubleClickActions() {
      return Arrays.asList(this.open);
   }

   @Override
   public void addContextMenuItem(GroupedSequence root) {
      root.getNode("edit").add(this.open);
   }

   @Override
   public void addMenuItems(GroupedSequence root) {
      // 60 and 61 place the two entries next to each other, in that order, in the results group.
      root.getNode("results").add(60, this.showNodeZoneFlowsData);
      root.getNode("results").add(61, this.showLinkPathFlowsData);
   }
}
