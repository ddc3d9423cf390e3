/*
 * Base for render stages: render draws using a pass context and a pass registry, and reset clears
 * the stage's state.
 */
package net.selvotro.feather;

public abstract class RenderStage {
   public RenderStage() {
   }

   public abstract void render(PassContext context, PassRegistry passRegistry);

   public abstract void reset();
}
