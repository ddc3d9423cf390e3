/*
 * After the class_1041 constructor returns, looks up an ImGui integration class by name and calls
 * its static startImGuiStandalone with the value of field_5187. A missing class is skipped without
 * logging. Any other failure is logged, and if building the stack trace throws as well, a shorter
 * fallback message is logged instead.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DevLog;
import net.minecraft.class_1041;
import net.minecraft.class_323;
import net.minecraft.class_3678;
import net.minecraft.class_543;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_1041.class, priority = 10000)
public class WindowMixin {

  private static final Logger windowLogger = DevLog.getLogger("MixinWindow");

  @Final
  @Shadow
  private long field_5187;

  @Inject(method = "<init>", at = @At("RETURN"))
  private void startImGui(class_3678 eventHandler, class_323 monitorTracker, class_543 displayData, String videoMode, String title, CallbackInfo ci) {
    try {
      // The ImGui integration is looked up reflectively, as it is only present in some builds.
      Class<?> imguiClass = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiIntegrated");
      // invoke gets null as its target because the method is static, and long.class must match the
      // parameter type exactly for getMethod to find it.
      imguiClass.getMethod("startImGuiStandalone", long.class).invoke(null, field_5187);
      windowLogger.info("Starting ImGui standalone");
    } catch (ClassNotFoundException ignored) {
      // No ImGui class present.
    } catch (Throwable t) {
      try {
        // Catching Throwable here keeps a failing startup call or stack trace from escaping the
        // constructor injection.
        windowLogger.error("Failed to start ImGui standalone, Error: {}", DevLog.stackTraceOf(t));
      } catch (Throwable deepF) {
        windowLogger.error("Failed to get stack trace");
        windowLogger.error("Failed to start ImGui standalone, Error: {}", deepF.toString());
      }
    }
  }
}
