/*
 * Hooks the return of each glCreateTextures and glCreateFramebuffers overload in LWJGL's GL45C.
 * While WishFlags.isDebug() is true, it hands each new object's id and a readable label to
 * GraphicsDebugBridge. Textures go through queueMessage with their target, and framebuffers go
 * through queueInsert with -1. No GL call is made here; the bridge only receives the queued
 * entries.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.WishFlags;
import net.selvotro.feather.GraphicsDebugBridge;

import org.lwjgl.opengl.GL45C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap = false keeps the LWJGL method descriptors in the injectors exactly as written.
 */
@Mixin(value = GL45C.class, remap = false)
public class GlTextureLabelMixin {

    /**
     * Each label is queued only while WishFlags.isDebug(). It is "Texture #" plus the
     * returned id, with the texture target passed along.
     */
    @Inject(method = "glCreateTextures(I)I", at = @At("RETURN"))
    private static void labelCreatedTexture(int target, CallbackInfoReturnable<Integer> cir) {
        if (!WishFlags.isDebug()) return;
        // At RETURN the boxed result holds the id the call produced, so id 7 gives the label
        // "Texture #7".
        int id = cir.getReturnValue();
        GraphicsDebugBridge.queueMessage(
                id,
                "Texture #" + id,
                target
        );
    }

    @Inject(method = "glCreateTextures(ILjava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void labelCreatedTextureBuffer(int target, IntBuffer buffer, CallbackInfo ci) {
        if (!WishFlags.isDebug()) return;
        // Loops from position to limit with absolute get(i), so only the slots GL filled
        // are labelled, and the position is not moved.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            int id = buffer.get(i);
            GraphicsDebugBridge.queueMessage(
                    id,
                    "Texture #" + id,
                    target
            );
        }
    }

    @Inject(method = "glCreateTextures(I[I)V", at = @At("RETURN"))
    private static void labelCreatedTextureArray(int target, int[] ids, CallbackInfo ci) {
        if (!WishFlags.isDebug()) return;
        // The array overload labels every element from index 0 to the end, unlike the buffer
        // overloads, which walk position to limit.
        for (int id : ids) {
            GraphicsDebugBridge.queueMessage(
                    id,
                    "Texture #" + id,
                    target
            );
        }
    }

    @Inject(method = "glCreateFramebuffers()I", at = @At("RETURN"))
    private static void labelCreatedFramebuffer(CallbackInfoReturnable<Integer> cir) {
        if (!WishFlags.isDebug()) return;
        int id = cir.getReturnValue();
        // Framebuffers have no target argument, so -1 is passed in its place and queueInsert is
        // used instead of queueMessage.
        GraphicsDebugBridge.queueInsert(
                id,
                "Framebuffer #" + id,
                -1
        );
    }

    @Inject(method = "glCreateFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void labelCreatedFramebufferBuffer(IntBuffer buffer, CallbackInfo ci) {
        if (!WishFlags.isDebug()) return;
        // Same position-to-limit walk as the texture buffer overload, leaving the caller's buffer
        // position untouched.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            int id = buffer.get(i);
            GraphicsDebugBridge.queueInsert(
                    id,
                    "Framebuffer #" + id,
                    -1
            );
        }
    }

    @Inject(method = "glCreateFramebuffers([I)V", at = @At("RETURN"))
    private static void labelCreatedFramebufferArray(int[] ids, CallbackInfo ci) {
        if (!WishFlags.isDebug()) return;
        for (int id : ids) {
            GraphicsDebugBridge.queueInsert(
                    id,
                    "Framebuffer #" + id,
                    -1
            );
        }
    }

}
