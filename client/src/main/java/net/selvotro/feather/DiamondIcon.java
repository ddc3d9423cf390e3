/*
 * Draws the static item stack diamondStack as the icon named "diamond". It renders at
 * three-quarter scale, offset from (x - 6, y), between a matrix push and a pop.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

public class DiamondIcon extends AbstractServerIcon {
   private static final class_1799 diamondStack = new class_1799(class_1802.field_8477);

   public DiamondIcon() {
      super("diamond");
   }

   @Override
   public void render(int x, int y) {
      RenderMatrices.pushStack();
      RenderMatrices.translate(x - 6, y, 0.0F);
      RenderMatrices.scaleDouble(0.75, 0.75, 1.0);
      BaseMatrixTransform.ItemRenderPass.drawItemRaw(diamondStack, -16, -8);
      RenderMatrices.popStack();
   }
}
