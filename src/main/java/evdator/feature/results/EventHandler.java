package evdator.feature.results;

import java.awt.EventQueue;
import java.util.Optional;

import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.EvdatorEvents;

/**
 * Turns simulation events into changes to the results data. Each handler is deferred to the event
 * thread and run through UIHook.
 */
class EventHandler implements IEventObserver {
   private final ResultsDataComp d_dataComp;

   public EventHandler(ResultsDataComp dataComp) {
      this.d_dataComp = dataComp;
   }

   public void update(Events events) {
      for (Object obj : events.getEvents(EvdatorEvents.class).getChanges()) {
         // evt is captured so the deferred op still has this run's project data, file and code.
         if (obj instanceof EvdatorEvents.SimulationComplete evt) {
            EventQueue.invokeLater(() -> {
               UIHook.run(null, "results.EventHandler.SimulationComplete", new AMerlinOp() {
                  @Override
                  public void run(EvdatorApp app, EvdatorData md) {
                     EventHandler.this.handleSimulationComplete(app, md, evt);
                  }
               }, 0);
            });
         } else if (obj instanceof EvdatorEvents.SimulationBatchBegin) {
            EventQueue.invokeLater(() -> {
               UIHook.run(null, "results.EventHandler.SimulationBatchBegin", new AMerlinOp() {
                  @Override
                  public void run(EvdatorApp app, EvdatorData md) {
                     EventHandler.this.handleBatchBegin(app, md);
                  }
               }, 0);
            });
         } else if (obj instanceof EvdatorEvents.SimulationBatchEnd) {
            EventQueue.invokeLater(() -> {
               UIHook.run(null, "results.EventHandler.BatchEnd", new AMerlinOp() {
                  @Override
                  public void run(EvdatorApp app, EvdatorData md) {
                     EventHandler.this.handleBatchEnd(app, md);
                  }
               }, 0);
            });
         }
      }
   }

   /**
    * A new batch drops all earlier results under the write lock before any new output is added.
    */
   private void handleBatchBegin(EvdatorApp app, EvdatorData data) {
      try (EvdatorData.WriteLock lock = data.lockWrite()) {
         DataNode.ResultsRoot resultsRoot = data.getComponentData(ResultsDataComp.GUID);
         resultsRoot.clear();
      }
   }

   /**
    * After a batch, only the first simulation result is made visible. If there is none, nothing
    * changes.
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

   private void handleSimulationComplete(EvdatorApp app, EvdatorData data, EvdatorEvents.SimulationComplete evt) {
      // The root is read before the write lock is taken. Its link-path and node-zone data go to
      // the reader along with the event's data.
      DataNode.ResultsRoot root = data.getComponentData(ResultsDataComp.GUID);

      try (EvdatorData.WriteLock lock = data.lockWrite()) {
         DataNode output = OutputDataReader.loadSimulationOutput(evt.prjData, evt.prjFile, evt.code, root.linkPathData, root.nodeZoneFlows);
         root.add(output);
      }
   }
}
