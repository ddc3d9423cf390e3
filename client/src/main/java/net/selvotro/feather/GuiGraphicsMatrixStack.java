/*
 * Keeps the game GUI graphics matrix stack and the inherited GuiMatrixStack state in step. The
 * constructor copies the current GUI matrix into matrixStack. Each push, pop, translate and scale
 * is applied to the game stack first and then to the superclass. transformPoint uses only the
 * inherited state.
 */
package net.selvotro.feather;

import net.minecraft.class_332;

import org.joml.Vector3f;

public class GuiGraphicsMatrixStack extends GuiMatrixStack {
   private final class_332 guiGraphics;

   public GuiGraphicsMatrixStack(class_332 guiGraphics) {
      this.guiGraphics = guiGraphics;
      // Starting from the GUI's current matrix means later transforms on both stacks begin from
      // the same base.
      this.matrixStack.set(guiGraphics.method_51448());
   }

   @Override
   public void begin() {
      this.guiGraphics.method_51448().pushMatrix();
      super.begin();
   }

   @Override
   public void end() {
      this.guiGraphics.method_51448().popMatrix();
      super.end();
   }

   @Override
   public Vector3f transformPoint(float x, float y, float z) {
      return super.transformPoint(x, y, z);
   }

   @Override
   public void translate6(float x, float y) {
      this.guiGraphics.method_51448().translate(x, y);
      super.translate6(x, y);
   }

   @Override
   public void scale5(float x, float y) {
      this.guiGraphics.method_51448().scale(x, y);
      super.scale5(x, y);
   }
}
