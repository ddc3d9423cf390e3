/*
 * Lets an optional ImGuiInput class, found by reflection, take over input callback setup and mouse
 * grabbing from class_3675. Each hook looks the class up by name; if it is absent, the
 * ClassNotFoundException is swallowed and the vanilla method runs unchanged. If the reflective
 * call succeeds, the vanilla method is cancelled and that class handles the input instead; any
 * other failure is logged and vanilla proceeds.
 */
package net.selvotro.feather.mixin.client;

import java.lang.reflect.Method;

import net.selvotro.feather.DevLog;
import net.minecraft.class_1041;
import net.minecraft.class_3675;

import org.apache.logging.log4j.Logger;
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

@Mixin(class_3675.class)
public class ImGuiInputMixin {
    /**
     * Messages go under the logger name MixinInputConstants rather than this class's name.
     */
    private static final Logger logger = DevLog.getLogger("MixinInputConstants");

    @Inject(
            method = "setupKeyboardCallbacks",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void injectKeyboardCallbacks(
            class_1041 window,
            GLFWKeyCallbackI glfwKeyCallbackI,
            GLFWCharModsCallbackI glfwCharModsCallbackI,
            CallbackInfo info
    ) {
        // The class lookup and getMethod run on each call; the parameter types must match
        // registerKeyboardCallbacks exactly, or NoSuchMethodException falls to the general
        // handler.
        try {
            Class<?> clazz = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput");
            Method method = clazz.getMethod("registerKeyboardCallbacks", long.class, GLFWKeyCallbackI.class,
                    GLFWCharModsCallbackI.class);
            // The null target makes this a static call; the window is passed as the long from
            // window.method_4490().
            method.invoke(null, window.method_4490(), glfwKeyCallbackI, glfwCharModsCallbackI);
            logger.info("Successfully hooked keyboard callbacks for ImGui.");
            // Cancelling only after invoke returns keeps vanilla registration as the fallback
            // whenever the reflective call throws.
            info.cancel();
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            logger.error("Failed to hook keyboard callbacks for ImGui: " + DevLog.stackTraceOf(e));
        }
    }


    @Inject(
            method = "setupMouseCallbacks",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void injectMouseCallbacks(
            class_1041 window,
            GLFWCursorPosCallbackI glfwCursorPosCallbackI,
            GLFWMouseButtonCallbackI glfwMouseButtonCallbackI,
            GLFWScrollCallbackI glfwScrollCallbackI,
            GLFWDropCallbackI glfwDropCallbackI,
            CallbackInfo info
    ) {
        try {
            Class<?> clazz = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput");
            Method method = clazz.getMethod("registerMouseCallbacks", long.class, GLFWCursorPosCallbackI.class,
                    GLFWMouseButtonCallbackI.class, GLFWScrollCallbackI.class, GLFWDropCallbackI.class);
            // Argument order must match the parameter types given to getMethod above, with the
            // long from method_4490 first.
            method.invoke(
                    null,
                    window.method_4490(),
                    glfwCursorPosCallbackI,
                    glfwMouseButtonCallbackI,
                    glfwScrollCallbackI,
                    glfwDropCallbackI
            );
            logger.info("Successfully hooked mouse callbacks for ImGui.");
            info.cancel();
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            logger.error("Failed to hook mouse callbacks for ImGui: " + DevLog.stackTraceOf(e));
        }
    }

    @Inject(
            method = "grabOrReleaseMouse",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void injectMouseGrab(class_1041 window, int i, double d, double e, CallbackInfo info) {
        // Unlike the two setup hooks, success here logs nothing; failures are still logged and
        // fall back to the vanilla method.
        try {
            Class<?> clazz = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiInput");
            Method method = clazz.getMethod("grabOrReleaseMouse", long.class, int.class, double.class, double.class);
            method.invoke(null, window.method_4490(), i, d, e);
            info.cancel();
        }catch (ClassNotFoundException ignored) {
        } catch (Throwable e2) {
            logger.error("Failed to hook mouse grab/release for ImGui: " + DevLog.stackTraceOf(e2));
        }
    }
}
