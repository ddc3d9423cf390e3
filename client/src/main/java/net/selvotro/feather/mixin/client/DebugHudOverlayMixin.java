/*
 * At the head of class_11633.method_72774, resets CustomF3Module's sample time and then branches
 * on showPieByDefault. When it is off, the module is activated. When it is on and the module is
 * active, the class_340 overlay taken from the client is opened if needed and the module is
 * deactivated. Priority 1001 is above Mixin's default of 1000.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomF3Module;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_11633;
import net.minecraft.class_310;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_11633.class, priority = 1001)
public abstract class DebugHudOverlayMixin {

  @Unique
  private static final ValueHolder<CustomF3Module> customF3Holder = ModuleRegistry2.lazy(CustomF3Module.class);

  @Inject(method = "method_72774", at = @At("HEAD"))
  private void handleCustomF3(CallbackInfo ci) {
    CustomF3Module customF3 = customF3Holder.getValue();
    // When no module is available nothing happens, not even the sample-time reset.
    if (customF3 == null) return;

    customF3.resetSampleTime();

    if (customF3.getSettings().showPieByDefault) {
      // Opens the vanilla overlay if it is closed, then deactivates the module
      if (customF3.isActive()) {
        class_340 overlay = class_310.method_1551().method_53526();
        if (!overlay.method_53537()) {
          overlay.method_53542();
        }
        customF3.deactivate();
      }
    } else {
      // With showPieByDefault off, activate is called on every invocation.
      customF3.activate();
    }
  }
}
