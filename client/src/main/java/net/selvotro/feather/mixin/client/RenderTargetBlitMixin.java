/*
 * At the start of class_276's method_1237, looks up a static, no-argument blitToScreenCallback by
 * reflection and calls it. The Method is cached after the first successful lookup. While the class
 * cannot be found, the lookup is retried and skipped on every call. Any other failure is logged
 * once and turns the hook off for the rest of the run.
 */
package net.selvotro.feather.mixin.client;

import java.lang.reflect.Method;

import net.selvotro.feather.FeatherLog;
import net.minecraft.class_276;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_276.class, priority = 10000)
public class RenderTargetBlitMixin {
    @Unique
    private static Method blitCallbackMethod = null;
    @Unique
    private static boolean callbackEnabled = true;

    @Inject(at = @At("HEAD"), method = "method_1237()V")
    private void onBlitToScreen(CallbackInfo ci) {
        if (!callbackEnabled) return;
        try {
            if (blitCallbackMethod == null) {
                blitCallbackMethod = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiIntegrated")
                        .getMethod("blitToScreenCallback");
            }
            // A null receiver requires the method to be static; if it is not, the failure falls
            // into the Throwable branch and disables the hook.
            blitCallbackMethod.invoke(null);
        } catch (ClassNotFoundException ignored) {
            // The dev-only ImGui integration is absent; nothing to call.
        } catch (Throwable t) {
            FeatherLog.FeatherLogger.error("Graphics", "Failed to call blitToScreenCallback: " + FeatherLog.stackTrace(t));
            callbackEnabled = false;
        }
    }
}
