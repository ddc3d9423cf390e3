/*
 * After class_1041 is constructed, hands its window handle to Win32Input and, on the GLFW thread,
 * seeds WindowStateCache with the window's current size and focus.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GlfwThread;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.Win32Input;
import net.selvotro.feather.WindowStateCache;
import net.minecraft.class_1041;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "ixeris==0 && mac==0 && stablefps==0")
@Mixin(class_1041.class)
public abstract class WindowMixin {

    @Shadow
    public abstract long method_4490();

    @Inject(method = "<init>", at = @At("TAIL"))
    private void feather$onInit(CallbackInfo ci) {
        // Nothing is registered when GlfwThread is not running or method_4490() returns 0.
        if (!GlfwThread.isRunning()) return;
        final long handle = method_4490();
        if (handle == 0L) return;
        Win32Input.getInstance().setWindow(handle);
        // The handle is captured as a local, so the task on the GLFW thread reads no state from
        // this object.
        GlfwThread.runOnGlfwThread(() -> feather$syncWindowState(handle));
    }

    @SuppressWarnings("MissingJavadoc")
    private static void feather$syncWindowState(long handle) {
        // One-element arrays serve as the out parameters that glfwGetWindowSize fills.
        final int[] w = new int[1];
        final int[] h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        // focused is true only when the GLFW_FOCUSED attribute reads GLFW_TRUE.
        final boolean focused = GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_FOCUSED) == GLFW.GLFW_TRUE;
        final WindowStateCache.WindowState cache = WindowStateCache.getOrCreate(handle);
        cache.setFlag0(focused);
        cache.setSize(w[0], h[0]);
    }

}
