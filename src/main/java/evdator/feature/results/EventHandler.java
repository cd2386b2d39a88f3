/*
 * Turns simulation events into changes to the shared results root. A batch begin clears the root,
 * each completed simulation reads its output and adds the resulting node, and a batch end makes
 * the first simulation root visible. Each of these runs later on the event thread under the data
 * write lock. Edits to floors, rooms, flow elements, flow paths or wind profiles mark every
 * simulation root stale at once.
 */
package evdator.feature.results;

import java.awt.EventQueue;
import java.util.Optional;
import java.util.stream.Stream;

import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.data.schematics.geom.SchematicRoom;
import evdator.feature.EvdatorEvents;
import evdator.feature.flowpaths.FlowElement;
import evdator.feature.flowpaths.FlowPath;
import evdator.feature.windprofiles.WindProfile;

/**
 * Turns simulation events into changes to the results data. Each handler is deferred to the event
 * thread and takes no undo step. Input changes mark the results stale.
 */
class EventHandler implements IEventObserver {
   private final ResultsDataComp d_dataComp;

   public EventHandler(ResultsDataComp dataComp) {
      this.d_dataComp = dataComp;
   }

   public void update(Events events) {
      for (Object obj : events.getEvents(EvdatorEvents.class).getChanges()) {
         // The pattern binding captures the event, so the deferred call still has its project
         // data, file and code.
         if (obj instanceof EvdatorEvents.SimulationComplete evt) {
            EventQueue.invokeLater(() -> this.handleSimulationComplete(EvdatorApp.getEvdatorApp(), EvdatorApp.getAppData(), evt));
         } else if (obj instanceof EvdatorEvents.SimulationBatchBegin) {
            EventQueue.invokeLater(() -> this.handleBatchBegin(EvdatorApp.getEvdatorApp(), EvdatorApp.getAppData()));
         } else if (obj instanceof EvdatorEvents.SimulationBatchEnd) {
            EventQueue.invokeLater(() -> this.handleBatchEnd(EvdatorApp.getEvdatorApp(), EvdatorApp.getAppData()));
         }
      }
      // Input changed after a run, other than by opening a model or showing/hiding: the results no
      // longer match it.
      if (!events.isChanged(EvdatorApp.getAppData(), EvdatorData.MODEL_LOADED)
         && Stream.of(Floor.class, SchematicRoom.class, FlowElement.class, FlowPath.class, WindProfile.class)
            .map(events::getEvents)
            .anyMatch(r -> r.hasAddedObjs() || r.hasRemovedObjs() || !r.getChanges().stream().allMatch(EvdatorData.VISIBILITY::equals))) {
         // Stale marking happens directly in this pass, not through invokeLater, and applies to
         // every simulation root whatever run produced it.
         DataNode.ResultsRoot resultsRoot = EvdatorApp.getAppData().getComponentData(ResultsDataComp.GUID);
         resultsRoot.flatten(DataNode.SimulationRoot.class).forEach(sim -> sim.set(NodeProps.IS_STALE, true));
      }
   }

   /**
    * Removes all earlier results, so a new batch replaces old output rather than adding to it.
    */
   private void handleBatchBegin(EvdatorApp app, EvdatorData data) {
      try (EvdatorData.WriteLock lock = data.lockWrite()) {
         DataNode.ResultsRoot resultsRoot = data.getComponentData(ResultsDataComp.GUID);
         resultsRoot.clear();
      }
   }

   /**
    * Only the first simulation root in flatten order is made visible; if the batch added none,
    * nothing changes.
    */
   private void handleBatchEnd(EvdatorApp app, EvdatorData data) {
      try (EvdatorData.WriteLock lock = data.lockWrite()) {
         DataNode.ResultsRoot resultsRoot = data.getComponentData(ResultsDataComp.GUID);
         Optional<DataNode.SimulationRoot> firstResult = resultsRoot.flatten(DataNode.SimulationRoot.class).stream().findFirst();
         if (firstResult.isPresent()) {
            firstResult.get().set(EvdatorData.VISIBILITY, true);
         }
      }
   }

   /**
    * The root is fetched before the lock is taken. Its shared link-path and node-zone flow nodes
    * go to the reader with the event's project data, file and code, and the returned node is added
    * under the lock.
    */
   private void handleSimulationComplete(EvdatorApp app, EvdatorData data, EvdatorEvents.SimulationComplete evt) {
      DataNode.ResultsRoot root = data.getComponentData(ResultsDataComp.GUID);

      try (EvdatorData.WriteLock lock = data.lockWrite()) {
         DataNode output = OutputDataReader.loadSimulationOutput(evt.prjData, evt.prjFile, evt.code, root.linkPathData, root.nodeZoneFlows);
         root.add(output);
      }
   }
}
