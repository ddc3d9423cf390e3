/*
 * Batches commands into one list per render phase. enqueue filters each command through accepts
 * and appends it to its phase's list, the inherited render submits each list, and reset empties
 * every list but keeps the lists. renderImmediate instead submits a single command at once through
 * the executor's immediate context.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBatcher<TBatchData> extends PhaseBatcher<List<TBatchData>> {
   protected ListBatcher(RenderGraphExecutor executor, RenderPhase... renderPhases) {
      super(executor, renderPhases);

      for (RenderPhase phase : renderPhases) {
         // Pre-creates one list for each constructor phase; add and hasPending rely on these lists
         // existing.
         this.slots.set(phase, new ArrayList<>());
      }

   }

   public void renderImmediate(TBatchData command) {
      // supportsImmediate returns false by default, so every call reaches Assert.fail unless a
      // subclass overrides it.
      if (!this.supportsImmediate(command)) {
         Assert.fail("Batch command for " + this.describe(command) + " is not valid for immediate rendering.");
      } else if (!this.accepts(command)) {
         Assert.fail("Batch command for " + this.describe(command) + " is not valid for immediate rendering.");
      } else {
         boolean startedPassHere = false;

         try {
            // Opens a default pass only when none is active, and the finally block clears it only
            // in that case, so a pass already opened by the caller survives.
            if (!RenderPassState.isPassActive()) {
               RenderPassState.beginDefaultPass();
               startedPassHere = true;
            }

            Profiler.pushGroup("Immediate Render for " + this.describe(command));
            // Wraps the single command in a one-element list and renders each submitted handle
            // directly in the immediate context.
            this.submitBatch(this.executor.getImmediateContext(), (handle) -> {
               handle.render(this.executor.getImmediateContext());
            }, List.of(command));
         } finally {
            if (startedPassHere) {
               RenderPassState.clearPass();
            }

            // Pops the same label that was pushed, and runs even if submission throws.
            Profiler.popGroup("Immediate Render for " + this.describe(command));
         }

      }
   }

   @Override
   public void reset() {
      for (RenderPhase phase : this.slots.getPhases()) {
         this.slots.get(phase).clear();
      }

   }

   /**
    * Silently drops data that accepts rejects; add skips that check.
    */
   protected void enqueue(TBatchData batchData, RenderPhase phase) {
      if (this.accepts(batchData)) {
         this.add(phase, batchData);
      }

   }

   protected void add(RenderPhase phase, TBatchData batchData) {
      this.slots.get(phase).add(batchData);
   }

   protected boolean accepts(TBatchData batchData) {
      return true;
   }

   protected boolean supportsImmediate(TBatchData batchData) {
      return false;
   }

   @Override
   protected boolean hasPending(RenderPhase phase) {
      // Counts an empty list as nothing pending, so render returns before looking up a pass.
      return !this.slots.get(phase).isEmpty();
   }

   protected String describe(TBatchData batchData) {
      return batchData.getClass().getSimpleName();
   }
}
