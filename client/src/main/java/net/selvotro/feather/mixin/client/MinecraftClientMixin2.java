/*
 * Hooks class_310 so that SentryReporter loads system info and starts a launch session during
 * client construction, and receives each crash report passed to the static method_1565.
 */
package net.selvotro.feather.mixin.client;

import java.io.File;

import net.selvotro.feather.SentryReporter;
import net.minecraft.class_128;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMixin2 {

  /**
   * Runs once initRenderer has returned, with system info loaded before the launch session starts.
   * remap=false is set because the target is not an intermediary name.
   */
  @Inject(
      method = "<init>",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lcom/mojang/blaze3d/systems/RenderSystem;initRenderer(JIZLnet/minecraft/class_12289;Z)V",
              shift = At.Shift.AFTER,
              remap = false))
  private void onClientInit(CallbackInfo ci) {
    SentryReporter.loadSystemInfo();
    SentryReporter.startLaunchSession();
  }

  @Inject(
      method = "method_1565",
      at = @At("HEAD"))
  private static void onCrashReport(
      @Nullable class_310 minecraftClient, File file, class_128 crashReport, CallbackInfo ci) {
    SentryReporter.captureCrashReport(crashReport);
  }
}
