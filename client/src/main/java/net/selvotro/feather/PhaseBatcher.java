/*
 * Base for stages that collect batch data per render phase and submit it while rendering. The
 * constructor registers the batcher with the executor. render picks a world or GUI framebuffer
 * pass for the current phase and hands that phase's data to submitBatch. isSubmittable rejects
 * phases the executor has already reached.
 */
package net.selvotro.feather;

public abstract class PhaseBatcher<TBatchData> extends RenderStage {
   protected final PhasedSlots<TBatchData> slots;
   protected final RenderGraphExecutor executor;

   protected PhaseBatcher(RenderGraphExecutor executor, RenderPhase... renderPhases) {
      this.executor = executor;
      // Registers on construction, so each instance joins the executor without a separate call.
      this.executor.addBatcher(this);
      this.slots = new PhasedSlots<>(renderPhases);
   }

   @Override
   public void render(PassContext context, PassRegistry passRegistry) {
      RenderPhase current = context.getPhase();
      // Does nothing when no phase is set, or when the phase was not given to the constructor.
      if (current != null) {
         PhaseRenderPass pass = null;
         if (this.slots.getPhases().contains(current)) {
            if (!this.hasPending(current)) {
               return;
            }

            // World is checked first, so a phase that is within both world and GUI uses the world
            // framebuffer pass.
            if (current.withinWorld()) {
               pass = passRegistry.findPass(current, FramebufferRenderPass.class);
            } else if (current.withinGui()) {
               pass = passRegistry.findPass(current, UiFramebufferRenderPass.class);
            }

            // A phase that is neither world nor GUI also ends here, because pass stays null.
            if (pass == null) {
               throw new IllegalStateException(String.format("Required render pass does not exist on %s phase", current));
            }

            this.submitBatch(context, pass::submit, this.slots.get(current));
         }
      }
   }

   public void checkSubmittable(RenderPhase wantedPhase) {
      if (!this.isSubmittable(wantedPhase)) {
         Assert.fail("You are trying to batch a command for a phase that does not qualify for submission. Either it is not within the world, or the phase was already executed. Wanted phase {}. Last phase: {}", wantedPhase, this.executor.getLastPhase());
      }

   }

   protected boolean hasPending(RenderPhase phase) {
      // Counts any existing slot as pending; ListBatcher narrows this to non-empty lists.
      return this.slots.get(phase) != null;
   }

   @Override
   public void reset() {
   }

   protected abstract void submitBatch(PassContext context, ItemSubmitter submitter, TBatchData batchData);

   public boolean isSubmittable(RenderPhase phase) {
      // Refuses phases outside both world and GUI, and any phase that the executor's last phase is
      // greater than or equal to, because that phase has already run.
      return (phase.withinWorld() || phase.withinGui()) && !this.executor.getLastPhase().greaterOrEqualThan(phase);
   }
}
