/*
 * In debug mode, mirrors framebuffer creation and deletion made through LWJGL's GL30C into
 * DebugTracker. Generation hooks run at RETURN, after GL has written the new names, and add each
 * one. Deletion hooks run at HEAD, before the names are released, and remove each one.
 * FeatherFlags.isDebugMode() is checked on every call, so calls made while it is off are never
 * recorded.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.DebugTracker;
import net.selvotro.feather.FeatherFlags;

import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GL30C.class, remap = false)
public class FramebufferTrackingMixin {
    @Inject(method = "glGenFramebuffers()I", at = @At("RETURN"))
    private static void onGenFramebuffer(CallbackInfoReturnable<Integer> cir) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }
        // Unboxes the single name glGenFramebuffers returned.
        int fbo = cir.getReturnValue();
        DebugTracker.getInstance().addFramebuffer(fbo);
    }

    @Inject(method = "glGenFramebuffers([I)V", at = @At("RETURN"))
    private static void onGenFramebuffers(int[] framebuffers, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }
        // Every element is added, and an empty array adds nothing.
        for (int fbo : framebuffers) {
            DebugTracker.getInstance().addFramebuffer(fbo);
        }
    }

    @Inject(method = "glGenFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onGenFramebuffers(IntBuffer framebuffers, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }
        // Walks position to limit, the range GL fills, with absolute get, leaving the buffer's
        // position unchanged.
        for (int i = framebuffers.position(); i < framebuffers.limit(); i++) {
            int fbo = framebuffers.get(i);
            DebugTracker.getInstance().addFramebuffer(fbo);
        }
    }

    @Inject(method = "glDeleteFramebuffers(I)V", at = @At("HEAD"))
    private static void onDeleteFramebuffer(int dstFbo, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }
        DebugTracker.getInstance().removeFramebuffer(dstFbo);
    }

    @Inject(method = "glDeleteFramebuffers([I)V", at = @At("HEAD"))
    private static void onDeleteFramebuffers(int[] framebuffers, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }
        // Names are removed before GL deletes them; an empty array removes nothing.
        for (int fbo : framebuffers) {
            DebugTracker.getInstance().removeFramebuffer(fbo);
        }
    }

    @Inject(method = "glDeleteFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void onDeleteFramebuffers(IntBuffer framebuffers, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }
        // Uses the same absolute-index walk as the generation hook, so the caller's position is
        // unchanged when the real delete reads the buffer.
        for (int i = framebuffers.position(); i < framebuffers.limit(); i++) {
            int fbo = framebuffers.get(i);
            DebugTracker.getInstance().removeFramebuffer(fbo);
        }
    }
}
