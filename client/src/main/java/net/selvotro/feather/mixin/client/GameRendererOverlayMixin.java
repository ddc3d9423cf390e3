package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Optional;

import net.selvotro.feather.DevLog;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.MinecraftTimings;
import net.minecraft.class_11228;
import net.minecraft.class_11246;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_425;
import net.minecraft.class_437;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class GameRendererOverlayMixin {

  private static final Logger gameRendererLogger = DevLog.getLogger("MixinGameRenderer");

  @Shadow
  @Final
  private class_310 field_4015;

  @Shadow
  @Final
  private class_11246 field_59966;

  @Shadow
  @Final
  private class_11228 field_59965;

  @Unique
  private static final Provider<GraphicsModule> overlayModule = GuiceServices.getProvider(GraphicsModule.class);

  /**
   * Hooks the first getOverlay call in render and draws the module's active screen with the local
   * class_332.
   */
  @Inject(
          method = "method_3192",
          at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_18506()Lnet/minecraft/class_4071;", ordinal = 0))
  public void onRenderOverlay(class_9779 deltaTracker, boolean tick, CallbackInfo ci, @Local(ordinal = 0) class_332 guiGraphics) {
    Optional<?> optional = overlayModule.get().getLoadingOverlay();
    if (optional.isEmpty()) return;
    // The active screen must be a class_425. The cast sits outside the try below, so another type
    // would throw here.
    class_425 overlay = (class_425) optional.get();

    // Scales the raw cursor position into GUI units. For example, 960 * 480 / 1920 gives 240.
    int scaledX = (int) (field_4015.field_1729.method_1603() * field_4015.method_22683().method_4486() / field_4015.method_22683().method_4480());
    int scaledY = (int) (field_4015.field_1729.method_1604() * field_4015.method_22683().method_4502() / field_4015.method_22683().method_4507());

    // Any throwable from the overlay is logged at info and swallowed, so the frame still
    // completes.
    try {
      overlay.method_25394(guiGraphics, scaledX, scaledY, MinecraftTimings.getTickDelta());
    } catch (Throwable e) {

      gameRendererLogger.info("Overlay crashed with error: " + e.getLocalizedMessage());
    }
  }

  @WrapOperation(
          method = "method_3192",
          at = @At(value = "INVOKE", target = "Lnet/minecraft/class_437;method_47413(Lnet/minecraft/class_332;IIF)V", ordinal = 0))
  public void onRenderScreen(class_437 screen, class_332 guiGraphics, int mouseX, int mouseY, float tickDelta, Operation<Void> original) {
    // While a module screen is active, the regular screen is skipped, so only the overlay draws.
    if (!overlayModule.get().getLoadingOverlay().isEmpty()) return;
    original.call(screen, guiGraphics, mouseX, mouseY, tickDelta);
  }
}
