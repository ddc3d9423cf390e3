/*
 * Applies a configured per-item uniform scale to a class_4587 and later undoes it. applyItemScale
 * pushes and scales, and popItemScale pops, each only when the stack is non-null, the module's
 * isEnabled3 is true and getScale returns a value for the item. Both run the same checks, so they
 * stay balanced only if those results do not change between the two calls.
 */
package net.selvotro.feather;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;

public class ItemScaleRenderer {
   private final UhcOverlayModule itemScaleConfig;

   public ItemScaleRenderer(UhcOverlayModule itemScaleConfig) {
      this.itemScaleConfig = itemScaleConfig;
   }

   /**
    * A null scale from the config means the item is not rescaled and nothing is pushed.
    */
   public void applyItemScale(class_4587 poseStack, @Nullable class_1799 stack) {
      if (stack != null) {
         class_1792 item = stack.method_7909();
         if (this.itemScaleConfig.isEnabled3()) {
            Double scale = this.itemScaleConfig.getScale(item);
            if (scale != null) {
               float scaleFactor = scale.floatValue();
               poseStack.method_22903();
               poseStack.method_22905(scaleFactor, scaleFactor, scaleFactor);
            }
         }
      }
   }

   /**
    * Pops only under the same conditions that made applyItemScale push, so it must be called once
    * after each applyItemScale for the same stack.
    */
   public void popItemScale(class_4587 poseStack, @Nullable class_1799 stack) {
      if (stack != null) {
         class_1792 item = stack.method_7909();
         if (this.itemScaleConfig.isEnabled3()) {
            Double scale = this.itemScaleConfig.getScale(item);
            if (scale != null) {
               poseStack.method_22909();
            }
         }
      }
   }
}
