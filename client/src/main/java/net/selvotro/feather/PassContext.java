/*
 * Carries per-pass rendering state: the current phase info, a pass counter, an active flag, an
 * image registry and a buffer snapshotter built lazily. Readers use the base class, while the
 * Mutable subclass advances the pass index, sets the phase info and the active flag, and resets
 * snapshot buffers.
 */
package net.selvotro.feather;

public class PassContext {
   public final ImageHandleRegistry registry;
   protected PhaseInfo phaseInfo;
   protected int passIndex = 0;
   protected boolean active = false;
   /**
    * Created only on the first getBufferSnapshotter call.
    */
   protected final LazyValue<BufferSnapshotter> bufferSnapshotter = LazyValue.of(() -> {
      return new BufferSnapshotter(DefaultStateManager.DEFAULT_INSTANCE, 1048576L);
   });

   protected PassContext() {
      this.registry = new ImageHandleRegistry();
   }

   public RenderPhase getPhase() {
      // Throws NullPointerException until setPhaseInfo has been called, because phaseInfo starts
      // as null.
      return this.phaseInfo.phase;
   }

   public PhaseInfo getPhaseInfo() {
      return this.phaseInfo;
   }

   public int getPassIndex() {
      return this.passIndex;
   }

   public boolean isActive() {
      return this.active;
   }

   public BufferSnapshotter getBufferSnapshotter() {
      return this.bufferSnapshotter.get();
   }

   public static class Mutable extends PassContext {
      public Mutable() {
      }

      public void nextPass() {
         ++this.passIndex;
      }

      public void setActive(boolean active) {
         this.active = active;
      }

      public void setPhaseInfo(PhaseInfo phase) {
         this.phaseInfo = phase;
      }

      public void resetBuffers() {
         // Skips the reset when nothing has requested the snapshotter yet, so this call never
         // creates it.
         if (this.bufferSnapshotter.isInitialized()) {
            this.bufferSnapshotter.get().reset();
         }

      }
   }
}
