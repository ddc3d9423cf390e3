/*
 * Lets the ImGuiInput class, when present, take over three GLFW input setup steps on class_3675:
 * keyboard callbacks, mouse callbacks, and mouse grab or release. Each hook resolves the class and
 * method by name on every call, invokes it statically with the window handle from method_4490 plus
 * the original arguments, and cancels the vanilla method only after that call returns. If anything
 * fails, the vanilla code still runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherLog;
import net.minecraft.class_1041;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFWCharModsCallbackI;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;
import org.lwjgl.glfw.GLFWDropCallbackI;
import org.lwjgl.glfw.GLFWKeyCallbackI;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;
import org.lwjgl.glfw.GLFWScrollCallbackI;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_3675.class)
public class ImGuiInputMixin {

    // ImGuiInput is looked up reflectively; when the class is absent the vanilla callbacks are kept silently.
    @Inject(method = { "setupKeyboardCallbacks" }, at = @At("HEAD"), cancellable = true)
    private static void onSetupKeyboardCallbacks(final class_1041 session, final GLFWKeyCallbackI keyCallbackI, final GLFWCharModsCallbackI charModsCallbackI, final CallbackInfo ci2) {
        // Any failure after lookup, such as a missing method or an exception thrown inside
        // ImGuiInput, lands in the Throwable branch. It is logged, and because cancel was never
        // reached the vanilla callbacks are still installed.
        try {
            final long handle = session.method_4490();
            // Long.TYPE matches a primitive long parameter. invoke receives null as the target
            // because the method is static, and the handle is autoboxed.
            Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput").getMethod("registerKeyboardCallbacks", Long.TYPE, GLFWKeyCallbackI.class, GLFWCharModsCallbackI.class).invoke(null, handle, keyCallbackI, charModsCallbackI);
            FeatherLog.FeatherLogger.info("Graphics", "Successfully hooked keyboard callbacks for ImGui.");
            // Cancellation comes last, so vanilla setup is skipped only once ImGuiInput has
            // accepted the callbacks.
            ci2.cancel();
        } catch (final ClassNotFoundException ex) { } catch (final Throwable t) {
            FeatherLog.FeatherLogger.error("Graphics", "Failed to hook keyboard callbacks for ImGui: " + FeatherLog.stackTrace(t));
        }
    }

    @Inject(method = { "setupMouseCallbacks" }, at = @At("HEAD"), cancellable = true)
    private static void onSetupMouseCallbacks(final class_1041 session, final GLFWCursorPosCallbackI cursorPosCallbackI, final GLFWMouseButtonCallbackI mouseButtonCallbackI, final GLFWScrollCallbackI scrollCallbackI, final GLFWDropCallbackI dropCallbackI, final CallbackInfo ci2) {
        try {
            final long handle = session.method_4490();
            // The four callback types must match the registerMouseCallbacks signature in this
            // order, or getMethod throws and the vanilla path is kept.
            Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput").getMethod("registerMouseCallbacks", Long.TYPE, GLFWCursorPosCallbackI.class, GLFWMouseButtonCallbackI.class, GLFWScrollCallbackI.class, GLFWDropCallbackI.class).invoke(null, handle, cursorPosCallbackI, mouseButtonCallbackI, scrollCallbackI, dropCallbackI);
            FeatherLog.FeatherLogger.info("Graphics", "Successfully hooked mouse callbacks for ImGui.");
            ci2.cancel();
        } catch (final ClassNotFoundException ex) { } catch (final Throwable e) {
            FeatherLog.FeatherLogger.error("Graphics", "Failed to hook mouse callbacks for ImGui: " + FeatherLog.stackTrace(e));
        }
    }

    @Inject(method = { "grabOrReleaseMouse" }, at = @At("HEAD"), cancellable = true)
    private static void onGrabOrReleaseMouse(final class_1041 session, final int mode, final double xpos, final double ypos, final CallbackInfo ci2) {
        try {
            final long handle = session.method_4490();
            // Integer.TYPE and Double.TYPE select primitive int and double parameters. Unlike the
            // other two hooks, success here is not logged, since this runs on every grab or
            // release.
            Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput").getMethod("grabOrReleaseMouse", Long.TYPE, Integer.TYPE, Double.TYPE, Double.TYPE).invoke(null, handle, mode, xpos, ypos);
            ci2.cancel();
        } catch (final ClassNotFoundException ex) { } catch (final Throwable e) {
            FeatherLog.FeatherLogger.error("Graphics", "Failed to hook mouse grab/release for ImGui: " + FeatherLog.stackTrace(e));
        }
    }
}
