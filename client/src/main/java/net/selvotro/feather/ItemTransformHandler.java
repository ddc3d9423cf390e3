/*
 * Adjusts first-person held item rendering from ViewModelModule settings. applyHandTransform adds
 * position, rotation and scale to the class_4587 for one hand, mirroring sideways values for the
 * other hand. applyHeldItemOffset raises one specific stack for the client's own entity under an
 * options check. Both do nothing while the module's isEnabled3 is false.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Singleton
public class ItemTransformHandler implements LocalService {
   private final ViewModelModule config;

   @Inject
   public ItemTransformHandler(ViewModelModule config) {
      this.config = config;
   }

   public void applyHandTransform(class_4587 poseStack, class_1268 hand) {
      if (this.config.isEnabled3()) {
         // field_5808 keeps the configured signs; the other hand negates the X offset and the Y
         // and Z rotations, so both hands mirror.
         int flip = hand == class_1268.field_5808 ? 1 : -1;
         ViewModelModule.ViewModelSettings settings = this.config.getConfig();
         if (settings.positionEnabled) {
            // Settings are in tenths of a unit, e.g. positionX 5 moves 0.5 along X.
            poseStack.method_22904(flip * settings.positionX * 0.1, settings.positionY * 0.1, settings.positionZ * 0.1);
         }

         if (settings.rotationEnabled) {
            // Rotations apply in X, Y, Z order; changing that order changes the final orientation.
            poseStack.method_22907(class_7833.field_40714.rotationDegrees((float)settings.rotationX));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees((float)(flip * settings.rotationY)));
            poseStack.method_22907(class_7833.field_40718.rotationDegrees((float)(flip * settings.rotationZ)));
         }

         if (settings.scaleEnabled) {
            // Each axis is damped to a tenth of its distance from 1, e.g. scale 0 gives 0.9, 1
            // gives 1.0 and 2 gives 1.1.
            poseStack.method_22905((float)(1.0F - (1.0F - settings.scaleX) * 0.1F), (float)(1.0F - (1.0F - settings.scaleY) * 0.1F), (float)(1.0F - (1.0F - settings.scaleZ) * 0.1F));
         }
      }
   }

   /**
    * Only acts when trackedEntity is minecraft.field_1724, method_31044().method_31034() is true
    * and the stack matches class_1802.field_8255; the lift is half of shieldHeight, e.g. 0.4
    * raises by 0.2, and 0 skips the translate.
    */
   public void applyHeldItemOffset(class_4587 poseStack, class_1297 trackedEntity, class_1799 trackedStack) {
      class_310 minecraft = class_310.method_1551();
      if (this.config.isEnabled3()) {
         if (trackedEntity == minecraft.field_1724) {
            if (minecraft.field_1690.method_31044().method_31034()) {
               if (trackedStack.method_31574(class_1802.field_8255)) {
                  double shieldHeight = this.config.getConfig().shieldHeight;
                  if (shieldHeight != 0.0) {
                     poseStack.method_22904(0.0, shieldHeight * 0.5, 0.0);
                  }
               }
            }
         }
      }
   }
}
