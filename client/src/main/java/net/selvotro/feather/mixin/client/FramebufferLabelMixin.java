/*
 * Labels OpenGL framebuffer names for graphics debugging, only when WishFlags.isDebug() is true.
 * All three glGenFramebuffers overloads of GL30C are hooked at RETURN, after the names have been
 * generated. Each name is queued to GraphicsDebugBridge with the label "Framebuffer #" plus the
 * name, and -1 as the last argument. remap = false because the target is a library class, not a
 * game class.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.WishFlags;
import net.selvotro.feather.GraphicsDebugBridge;

import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GL30C.class, remap = false)
public class FramebufferLabelMixin {

    @Inject(method = "glGenFramebuffers()I", at = @At("RETURN"))
    private static void onGenFramebuffers(CallbackInfoReturnable<Integer> cir) {
        if (!WishFlags.isDebug()) {
            return;
        }

        // The single generated name; e.g. a return of 7 is queued as "Framebuffer #7".
        int framebufferId = cir.getReturnValue();
        GraphicsDebugBridge.queueInsert(framebufferId, "Framebuffer #" + framebufferId, -1);
    }

    @Inject(method = "glGenFramebuffers([I)V", at = @At("RETURN"))
    private static void onGenFramebuffersArray(int[] framebuffers, CallbackInfo ci) {
        if (!WishFlags.isDebug()) {
            return;
        }

        // At RETURN the array holds one generated name per element, so every element is queued.
        for (int framebuffer : framebuffers) {
            GraphicsDebugBridge.queueInsert(framebuffer, "Framebuffer #" + framebuffer, -1);
        }
    }

    @Inject(method = "glGenFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onGenFramebuffersBuffer(IntBuffer buffer, CallbackInfo ci) {
        if (!WishFlags.isDebug()) {
            return;
        }

        // Absolute reads from position() to limit() leave the buffer position unchanged.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            // Starting at position() matches LWJGL's convention of filling an IntBuffer from its
            // position up to its limit.
            int framebufferId = buffer.get(i);
            GraphicsDebugBridge.queueInsert(framebufferId, "Framebuffer #" + framebufferId, -1);
        }
    }

}
