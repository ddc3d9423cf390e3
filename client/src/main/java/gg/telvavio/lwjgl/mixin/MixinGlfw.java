/*
 * Hooks the start of the static GLFW method glfwSwapBuffers through the Mixin library, without
 * remapping, so that on macOS a framebuffer bind through GlfwHooks runs before every buffer swap.
 */
package gg.telvavio.lwjgl.mixin;

import gg.telvavio.lwjgl.GlfwHooks;
import gg.telvavio.lwjgl.Os;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lwjgl.opengl.GL30;

@Mixin(targets = "org/lwjgl/glfw/GLFW", remap = false)
public class MixinGlfw {

    @Inject(method = "glfwSwapBuffers", at = @At("HEAD"))
    private static void dawn$fixSwap(long win, CallbackInfo ci) {
        if (Os.isMacOS()) {
            // Rebind the default framebuffer before swapping
            GlfwHooks.get().bindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }
    }

}
