/*
 * Before each blitToScreen on a class_276, finds blitToScreenCallback on a class loaded by name,
 * caches the Method in a static field shared by all instances, and invokes it.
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
public class ImGuiBlitMixin {
	@Unique
	private static Method blitCallbackMethod = null;

	@Unique
	private static boolean callbackEnabled = true;

	@Inject(at = @At(value = "HEAD"), method = "blitToScreen()V")
	private void invokeBlitCallback(CallbackInfo ci) {
		if (callbackEnabled) {
			try {
				if (blitCallbackMethod == null) {
					Class<?> imguiClass = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiIntegrated");
					blitCallbackMethod = imguiClass.getMethod("blitToScreenCallback");
				}
				// The receiver is null, so the target must be static. A missing class is ignored
				// and leaves the field null, so the lookup repeats on every call.
				blitCallbackMethod.invoke(null);
			}
			catch (ClassNotFoundException e) { }
			catch (Throwable e) {
				// Other failures, such as a missing method or an exception thrown by the callback,
				// turn the hook off for the rest of the run.
				FeatherLog.FeatherLogger.error("Graphics", "Failed to call blitToScreenCallback: " + FeatherLog.stackTrace(e));
				callbackEnabled = false; // Prevent repeated failures
			}
		}
	}
}
