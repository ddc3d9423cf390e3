package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FeatherLog;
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

/**
 * Hooks Minecraft's input callback setup to hand GLFW input to the dev-only ImGui input module.
 *
 * When the ImGui input class is not present, these mixins do nothing and
 * all input goes to Minecraft as usual.
 *
 * When it is present, setupKeyboardCallbacks / setupMouseCallbacks /
 * grabOrReleaseMouse are intercepted and delegated to it.
 */
@Mixin(class_3675.class)
public class InputCallbackHooks {

    /**
     * Intercept keyboard callback setup.
     * If ImGui's input module is loaded, delegate to it and cancel the original.
     */
    @Inject(method = "setupKeyboardCallbacks", at = @At("HEAD"), cancellable = true)
    private static void hookKeyboardCallbacks(long window, GLFWKeyCallbackI glfwKeyCallbackI,
                                               GLFWCharModsCallbackI glfwCharModsCallbackI, CallbackInfo ci) {
        // Reflection lets this compile and run whether or not the ImGui class is on the classpath.
        try {
            Class<?> imguiInput = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput");
            java.lang.reflect.Method m = imguiInput.getMethod(
                    "registerKeyboardCallbacks",
                    long.class,
                    GLFWKeyCallbackI.class,
                    GLFWCharModsCallbackI.class);
            // Static target, so the receiver is null. Failures thrown inside arrive wrapped and
            // land in the Throwable catch.
            m.invoke(null, window, glfwKeyCallbackI, glfwCharModsCallbackI);
            FeatherLog.FeatherLogger.info("Graphics", "Successfully hooked keyboard callbacks for ImGui.");
            // Cancel is reached only after a successful invoke. On any exception the vanilla
            // callback setup still runs.
            ci.cancel();
        } catch (ClassNotFoundException ignored) {
            // ImGui not loaded - pass through to original
        } catch (Throwable t) {
            FeatherLog.FeatherLogger.error("Graphics", "Failed to hook keyboard callbacks for ImGui: " + FeatherLog.stackTrace(t));
        }
    }

    /**
     * Intercept mouse callback setup.
     * If ImGui's input module is loaded, delegate to it and cancel the original.
     */
    @Inject(method = "setupMouseCallbacks", at = @At("HEAD"), cancellable = true)
    private static void hookMouseCallbacks(long window, GLFWCursorPosCallbackI cursorPosCallback,
                                            GLFWMouseButtonCallbackI mouseButtonCallback,
                                            GLFWScrollCallbackI scrollCallback,
                                            GLFWDropCallbackI dropCallback, CallbackInfo ci) {
        try {
            // The lookup is repeated on every call, with nothing cached between calls.
            Class<?> imguiInput = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput");
            java.lang.reflect.Method m = imguiInput.getMethod(
                    "registerMouseCallbacks",
                    long.class,
                    GLFWCursorPosCallbackI.class,
                    GLFWMouseButtonCallbackI.class,
                    GLFWScrollCallbackI.class,
                    GLFWDropCallbackI.class);
            // Argument order must match the getMethod signature above. A mismatch throws and is
            // logged, and vanilla continues.
            m.invoke(null, window, cursorPosCallback, mouseButtonCallback, scrollCallback, dropCallback);
            FeatherLog.FeatherLogger.info("Graphics", "Successfully hooked mouse callbacks for ImGui.");
            // Once cancelled, vanilla registers none of the four mouse callbacks; the ImGui module
            // owns them all.
            ci.cancel();
        } catch (ClassNotFoundException ignored) {
            // ImGui not loaded - pass through to original
        } catch (Throwable t) {
            FeatherLog.FeatherLogger.error("Graphics", "Failed to hook mouse callbacks for ImGui: " + FeatherLog.stackTrace(t));
        }
    }

    /**
     * Intercept mouse grab/release.
     * If ImGui's input module is loaded, delegate to it and cancel the original.
     */
    @Inject(method = "grabOrReleaseMouse", at = @At("HEAD"), cancellable = true)
    private static void hookMouseGrab(long window, int mode, double x, double y, CallbackInfo ci) {
        // Unlike the callback hooks, this one logs nothing on success, since grab and release can
        // happen often.
        try {
            Class<?> imguiInput = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput");
            java.lang.reflect.Method m = imguiInput.getMethod(
                    "grabOrReleaseMouse",
                    long.class,
                    int.class,
                    double.class,
                    double.class);
            m.invoke(null, window, mode, x, y);
            // Vanilla grab or release is skipped only when the delegate returns without throwing.
            ci.cancel();
        } catch (ClassNotFoundException ignored) {
            // ImGui not loaded - pass through to original
        } catch (Throwable t) {
            FeatherLog.FeatherLogger.error("Graphics", "Failed to hook mouse grab/release for ImGui: " + FeatherLog.stackTrace(t));
        }
    }
}
