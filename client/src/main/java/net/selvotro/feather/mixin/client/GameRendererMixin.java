/*
 * Lets BlockOverlayModule decide the Boolean result of class_757.method_3202 while its
 * outlineShowAlways option is on, replacing the target's own decision.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BlockOverlayModule;
import net.selvotro.feather.BlockOutlineConfig;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.GameOptionsWrapper;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_4013;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin implements AutoCloseable, class_4013 {

  @Unique
  private static final ValueHolder<BlockOverlayModule> feather$blockOverlay = ModuleRegistry2.lazy(BlockOverlayModule.class);

  @Shadow
  @Final
  private class_310 field_4015;

  // when enabled, the outline is shown whenever a block is targeted by a player camera
  @Inject(method = "method_3202", at = @At("HEAD"), cancellable = true)
  private void feather$forceBlockOutline(CallbackInfoReturnable<Boolean> cir) {
    BlockOverlayModule blockOverlay = feather$blockOverlay.getValue();
    // Returning without a value lets method_3202 run normally when the module is absent or
    // disabled, or when the option is off.
    if (blockOverlay == null || !blockOverlay.isEnabled3() || !blockOverlay.getConfig().outlineShowAlways) {
      return;
    }

    // Setting a return value on this cancellable callback also cancels the target, so every path
    // below fixes the result.
    if (this.field_4015.method_1560() instanceof class_1657 && !GameOptionsWrapper.getInstance().isHudHidden()) {
      class_239 hitResult = this.field_4015.field_1765;
      // Returns true only when the camera entity from method_1560() is a class_1657, the HUD is
      // shown and the hit type is field_1332; a null hit result gives false.
      if (hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332) {
        cir.setReturnValue(true);
      } else {
        cir.setReturnValue(false);
      }
    } else {
      cir.setReturnValue(false);
    }
  }
}
