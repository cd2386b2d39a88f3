/*
 * Builds time-indexed frames of each vis leaf's pressure difference and primary flow, then on each
 * animation tick writes blended values into those leaves and the current time into every zone
 * leaf. update(Events) keeps the tracked leaf set and the frame source in step with leaf add and
 * remove events, and it queues an ANIMATION_CHANGED notice on the event thread.
 * update(IAnimSession) reads the session time, asks the frame source for the two bracketing frames
 * and writes the values inside a paused-update block. getTimeRange reads the same leaf set and
 * frame source that the event handler maintains.
 */
package evdator.feature.results;

import java.awt.EventQueue;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import thunderheadeng.animate.DefaultFrameSrc;
import thunderheadeng.animate.IAnimSession;
import thunderheadeng.animate.IAnimator;
import thunderheadeng.animate.IFrameSrc;
import thunderheadeng.animate.InterpInfo;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.theUtil;

import evdator.EvdatorApp;
import evdator.feature.comps.IFeatureAnimator;

/**
 * Supplies each leaf's pressure difference and primary flow to the animation, blending between the
 * two stored frames that bracket the session time, and each zone leaf its values at that time.
 */
public class DataNodeAnimator implements IFeatureAnimator, IEventObserver, IAnimator {
   /**
    * Holds one stored time: each leaf, keyed by identity, maps to its (pressure difference,
    * primary flow) pair. A leaf with no sample at this time has no entry, so getData returns null
    * for it.
    */
   private static class DataNodeFrame {
      private final Map<DataNode.VisLeaf, Pair<Double, Double>> d_vals = new IdentityHashMap<>();

      public Pair<Double, Double> getData(DataNode.VisLeaf leaf) {
         return this.d_vals.get(leaf);
      }

      public void add(DataNode.VisLeaf leaf, Pair<Double, Double> val) {
         this.d_vals.put(leaf, val);
      }
   }

   /**
    * Not final because each leaf addition replaces it with a source rebuilt from every current
    * leaf.
    */
   private IFrameSrc<DataNodeFrame> d_frameSrc;
   /**
    * Leaves that update(IAnimSession) writes animation values into; it grows on leaf additions and
    * shrinks on removals.
    */
   private final Set<DataNode.VisLeaf> d_dataLeaves;

   public DataNodeAnimator() {
      this.d_frameSrc = new DefaultFrameSrc<>();
      this.d_dataLeaves = new LinkedIdentityHashSet<>();
   }

   /**
    * On any addition, all VisLeaf nodes under the results root are collected again and the frame
    * source is rebuilt from all of them, not only the new ones. A removal only drops leaves from
    * d_dataLeaves and leaves the frame source as it is.
    */
   public void update(Events events) {
      IEventRecord<DataNode.VisLeaf> leafRecords = events.getEvents(DataNode.VisLeaf.class);
      if (leafRecords.hasAddedObjs()) {
         DataNode.ResultsRoot resultsRoot = EvdatorApp.getAppData().getComponentData(ResultsDataComp.GUID);
         Collection<DataNode.VisLeaf> visLeaves = resultsRoot.flatten(DataNode.VisLeaf.class);
         this.d_dataLeaves.addAll(visLeaves);
         this.d_frameSrc = this.createFrameSrc(visLeaves);
         // The notice is queued with invokeLater, so it fires after the current event pass rather
         // than during it.
         EventQueue.invokeLater(() -> events.changed(EvdatorApp.getAppData(), ANIMATION_CHANGED));
      }

      if (events.getEvents(DataNode.VisLeaf.class).hasRemovedObjs()) {
         this.d_dataLeaves.removeAll(leafRecords.getRemovedObjs());
         EventQueue.invokeLater(() -> events.changed(EvdatorApp.getAppData(), ANIMATION_CHANGED));
      }

   }

   /**
    * For each leaf and each sample index i, merges (dP[i], flow0[i]) into the frame stored at
    * times[i], and creates that frame when the first leaf reaches that time. For example, leaf A
    * with times {0, 10} and leaf B with times {0} give a frame at 0 that holds A and B, and a
    * frame at 10 that holds only A. Each leaf's pressure and flow arrays must be at least as long
    * as its times array.
    */
   private IFrameSrc<DataNodeFrame> createFrameSrc(Collection<DataNode.VisLeaf> leaves) {
      DefaultFrameSrc<DataNodeFrame> frameSrc = new DefaultFrameSrc<>();

      for (DataNode.VisLeaf leaf : leaves) {
         for (int i = 0; i < leaf.getTimes().length; i++) {
            // Copied into a new local because the lambda can only capture an effectively final
            // variable.
            int currFrame = i;
            frameSrc.computeFrame(leaf.getTimes()[currFrame], (x, frm) -> {
               DataNodeFrame f = frm == null ? new DataNodeFrame() : frm;
               f.add(leaf, new Pair<>(leaf.getDifferentialPressures()[currFrame], leaf.getPrimaryFlows()[currFrame]));
               return f;
            });
         }
      }

      return frameSrc;
   }

   /**
    * Expects the session's TIME entry to hold a Double. Always returns true.
    */
   public boolean update(IAnimSession session) {
      // Updates are paused so all leaves change as one batch, and they are resumed after the loop,
      // even when it fails.
      EvdatorApp.getAppData().pauseUpdates();
      try {
         double time = (Double) session.get(IAnimSession.TIME);
         InterpInfo<DataNodeFrame> ii = this.d_frameSrc.getFrames(time);

         // Each leaf receives the earlier frame's raw value and a lerp toward the later frame
         // weighted by interpT, for both quantities. Every tracked leaf must have an entry in both
         // frames; otherwise getData returns null here.
         for (DataNode.VisLeaf leaf : this.d_dataLeaves) {
            Pair<Double, Double> frame1Data = ii.frame1().getData(leaf);
            Pair<Double, Double> frame2Data = ii.frame2().getData(leaf);
            leaf.setAnimationData(
                  frame1Data.v1, theUtil.lerp(frame1Data.v1, frame2Data.v1, ii.interpT()), frame1Data.v2,
                  theUtil.lerp(frame1Data.v2, frame2Data.v2, ii.interpT())
               );
         }
         // Zone leaves are not tracked in d_dataLeaves; they are looked up again on every tick and
         // receive only the time.
         DataNode.ResultsRoot resultsRoot = EvdatorApp.getAppData().getComponentData(ResultsDataComp.GUID);
         for (DataNode.ZoneVisLeaf leaf : resultsRoot.flatten(DataNode.ZoneVisLeaf.class)) {
            leaf.setAnimationData(time);
         }
      } finally {
         EvdatorApp.getAppData().resumeUpdates();
      }
      return true;
   }

   /**
    * With no tracked leaves, returns start +infinity and end -infinity, an inverted range with no
    * span, even if the frame source still holds samples of removed leaves.
    */
   @Override
   public Pair<Double, Double> getTimeRange() {
      return this.d_dataLeaves.isEmpty()
         ? new Pair<>(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY)
         : this.d_frameSrc.getTimeRange();
   }
}
