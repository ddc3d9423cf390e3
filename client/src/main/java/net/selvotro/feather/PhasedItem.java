/*
 * Ties a tagged item to a render phase fixed at construction.
 */
package net.selvotro.feather;

public abstract class PhasedItem implements Tagged {
   private final RenderPhase phase;

   public PhasedItem(RenderPhase phase) {
      this.phase = phase;
   }

   public RenderPhase getPhase() {
      return this.phase;
   }
}
