/*
 * Runs at the start of each toggleDebugOverlay call on class_11633 and lets DebugOverlayModule
 * take part in the toggle without cancelling it. When the module exists it is told of the toggle
 * first, and then its settings pick a path: with overrideToggle set, a pending request is applied
 * to the client's overlay and cleared; otherwise the module's state is reset.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DebugOverlayModule;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.minecraft.class_11633;
import net.minecraft.class_310;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_11633.class, priority = 1001)
public abstract class DebugOverlayMixin {

  /**
   * get() can yield null, which the handler treats as no module and leaves the toggle untouched.
   */
  @Unique
  private static final ElementSupplier<DebugOverlayModule> debugOverlayRef = ElementRegistry.lazyOf(DebugOverlayModule.class);

  @Inject(
      method = "toggleDebugOverlay",
      at = @At(value = "HEAD")
  )
  private void onToggleDebugOverlay(CallbackInfo callbackInfo) {
    DebugOverlayModule debugOverlay = debugOverlayRef.get();
    if (debugOverlay == null) return;
    debugOverlay.handleToggle();
    DebugOverlayModule.DebugOverlaySettings debugOverlaySettings = debugOverlay.getContext();
    if (debugOverlaySettings.overrideToggle) {
      if (debugOverlay.isPending()) {
        class_340 overlay = class_310.method_1551().method_53526();
        // method_53542 is called only when method_53537 reports false, and the pending flag is
        // cleared either way.
        if (!overlay.method_53537()) {
          overlay.method_53542();
        }
        debugOverlay.clearPending();
      }
    } else {
      debugOverlay.resetState();
    }
  }
}
