/*
 * Adjusts the pose stack for held items from the module's settings. applyHandTransform applies
 * optional position, rotation and scale steps, each with its own flag and in that order.
 * applyShieldTransform adds an offset from shieldHeight, but only when several conditions hold.
 * Both methods return without touching the stack when the module is disabled.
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
public class ViewModelTransformer implements Marker4 {
  
  private final ViewModelModule viewModel;
  
  @Inject
  public ViewModelTransformer(final ViewModelModule viewModel) {
    this.viewModel = viewModel;
  }
  
  public void applyHandTransform(
      final class_4587 poseStack,
      final class_1268 interactionHand) {
    if (!this.viewModel.isEnabled()) {
      return;
    }
    // 1 for class_1268.field_5808 and -1 for any other hand. It flips the sign of the first
    // position value and of the second and third rotations, mirroring them between hands.
    final int horizontalDirection = interactionHand == class_1268.field_5808 ? 1 : -1;
    final ViewModelModule.ViewModelSettings viewModelConfig = this.viewModel.getSettings();
    
    if(viewModelConfig.positionEnabled){
      // Settings are scaled by 0.1: positionX 5 gives 0.5, or -0.5 for the other hand.
      poseStack.method_22904(
          horizontalDirection * viewModelConfig.positionX * 0.1, viewModelConfig.positionY * 0.1,
          viewModelConfig.positionZ * 0.1
      );
    }
    if(viewModelConfig.rotationEnabled){
      poseStack.method_22907(class_7833.field_40714.rotationDegrees((float) viewModelConfig.rotationX));
      poseStack.method_22907(class_7833.field_40716.rotationDegrees((float) (horizontalDirection * viewModelConfig.rotationY)));
      poseStack.method_22907(class_7833.field_40718.rotationDegrees((float) (horizontalDirection * viewModelConfig.rotationZ)));
    }
    if(viewModelConfig.scaleEnabled) {
      // Scale is pulled 90% toward 1: a setting of 1 leaves the size unchanged, 0 gives 0.9 and 3
      // gives 1.2.
      poseStack.method_22905(
          (float)(1 -(1 - viewModelConfig.scaleX) * 0.1F), (float)(1 -(1 - viewModelConfig.scaleY) * 0.1F),
          (float)(1 -(1 - viewModelConfig.scaleZ) * 0.1F)
      );
    }
  }
  
  public void applyShieldTransform(
      final class_4587 poseStack, final class_1297 entity, final class_1799 itemStack) {
    final class_310 minecraft = class_310.method_1551();
    if (!this.viewModel.isEnabled()) {
      return;
    }
    // Four checks must all pass: module enabled, entity identical to minecraft.field_1724, the
    // option check, and an item matching class_1802.field_8255.
    if (entity != minecraft.field_1724) {
      return;
    }
    if (!minecraft.field_1690.method_31044().method_31034()) {
      return;
    }
    if (!itemStack.method_31574(class_1802.field_8255)) {
      return;
    }
    
    final double shieldHeight = this.viewModel.getSettings().shieldHeight;
    // Half of shieldHeight is applied, so 2 gives 1.0; zero skips the call.
    if (shieldHeight != 0) {
      poseStack.method_22904(0d, shieldHeight * 0.5, 0d);
    }
  }
}
