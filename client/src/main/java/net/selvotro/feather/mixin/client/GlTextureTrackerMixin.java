/*
 * Mirrors texture creation and deletion through LWJGL's GL11C into DebugTracker while
 * FeatherFlags.isDebugMode is on. Generation hooks run at RETURN, after GL has written the ids.
 * Deletion hooks run at HEAD, before the call, so an id stays tracked while it exists. Remap is
 * off because GL11C is a library class, not a game class.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.DebugTracker;
import net.selvotro.feather.FeatherFlags;

import org.lwjgl.opengl.GL11C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GL11C.class, remap = false)
public class GlTextureTrackerMixin {

    @Inject(method = "glGenTextures()I", at = @At("RETURN"))
    private static void onGenTexturesSingle(CallbackInfoReturnable<Integer> returnable) {
        // The flag is checked on every call. Ids generated or deleted while debug mode was off are
        // never recorded, so turning it on mid-session can leave the tracker out of step.
        if (!FeatherFlags.isDebugMode()) {
            return;
        }

        int id = returnable.getReturnValue();
        DebugTracker.getInstance().trackTexture(id);
    }

    @Inject(method = "glGenTextures([I)V", at = @At("RETURN"))
    private static void onGenTexturesBuffer(int[] textures, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }

        // Every element of the array is tracked whatever its length; an empty array tracks
        // nothing.
        for (int i : textures) {
            DebugTracker.getInstance().trackTexture(i);
        }
    }

    @Inject(method = "glGenTextures(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onGenTexturesBuffer(IntBuffer textures, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }

        // Reads absolute indices position to limit-1, the ids GL wrote. Absolute get leaves the
        // buffer's position unchanged for the caller.
        for (int i = textures.position(); i < textures.limit(); i++) {
            int id = textures.get(i);
            DebugTracker.getInstance().trackTexture(id);
        }
    }

    @Inject(method = "glDeleteTextures(I)V", at = @At("HEAD"))
    private static void onDeleteTextureSingle(int texture, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }

        // The id is untracked before the delete call runs, so it is removed from the tracker even
        // if the GL call then fails.
        DebugTracker.getInstance().untrackTexture(texture);
    }

    @Inject(method = "glDeleteTextures([I)V", at = @At("HEAD"))
    private static void onDeleteTexturesBuffer(int[] textures, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }

        // Each array element is untracked, matching the int[] generate hook.
        for (int i : textures) {
            DebugTracker.getInstance().untrackTexture(i);
        }
    }

    @Inject(method = "glDeleteTextures(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void onDeleteTexturesBuffer(IntBuffer textures, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) {
            return;
        }

        // Uses the same absolute position..limit walk as the generate side, so both sides see the
        // same ids.
        for (int i = textures.position(); i < textures.limit(); i++) {
            int id = textures.get(i);
            DebugTracker.getInstance().untrackTexture(id);
        }
    }
}
