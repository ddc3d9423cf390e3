/*
 * After construction, tries to start an optional ImGui integration found by reflection, passing it
 * the shadowed long field_5187. Startup of the object continues whether or not this succeeds.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherLog;
import net.minecraft.class_1041;
import net.minecraft.class_323;
import net.minecraft.class_3678;
import net.minecraft.class_543;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_1041.class, priority = 10000)
public class WindowMixin {

    @Shadow
    @Final
    private long field_5187;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(class_3678 iWindowEventHandler, class_323 monitorTracker, class_543 windowSettings, String videoMode, String title, CallbackInfo ci) {
        try {
            // Looking the class up by name lets builds without it skip this step, since
            // ClassNotFoundException is swallowed silently. The method must be static and take one
            // long, because invoke is given null as its target.
            Class.forName("net.selvotro.feather.devonly.imgui.ImGuiIntegrated").getMethod("startImGuiStandalone", long.class).invoke(null, field_5187);
            // Logged only after invoke returns normally.
            FeatherLog.logger.info("MixinWindow", "Starting ImGui standalone");
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            // Any other failure is logged with its stack trace, including a missing method or an
            // exception thrown inside it, which invoke wraps. If formatting that trace throws, the
            // fallback logs the second error's toString instead.
            try {
                FeatherLog.logger.errorFormatted("MixinWindow", "Failed to start ImGui standalone, Error: {}", FeatherLog.stackTrace(e));
            } catch (Throwable e1) {
                FeatherLog.logger.error("MixinWindow", "Failed to get stack trace");
                FeatherLog.logger.errorFormatted("MixinWindow", "Failed to start ImGui standalone, Error: {}", e1.toString());
            }
        }
    }
}
