/*
 * In debug mode, records every texture and framebuffer name created through the hooked GL45C
 * create calls, covering the returned-int, IntBuffer and int array overloads of each. Each hook
 * runs at RETURN, after GL has written the names, and passes each name to DebugTracker.
 * DebugLabelMixin later attaches labels to those same names. Outside debug mode, each hook returns
 * at once and registers nothing.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.FeatherFlags;

import org.lwjgl.opengl.GL45C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GL45C.class, remap = false)
public class GL45Mixin {
    @Inject(method = "glCreateTextures(I)I", at = @At("RETURN"))
    private static void onCreateTexturesReturn(int target, CallbackInfoReturnable<Integer> cir) {
        if (!FeatherFlags.isDebugMode()) return;
        // The returned Integer is unboxed into the single name GL created.
        int texture = cir.getReturnValue();
        net.selvotro.feather.DebugTracker.getInstance().registerTexture(texture);
    }

    @Inject(method = "glCreateTextures(ILjava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onCreateTexturesBuffer(int target, IntBuffer textures, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) return;
        // Reads by absolute index from position to limit, the names GL wrote, and leaves the
        // position unmoved. For example, 4 remaining registers 4 names.
        for (int i = textures.position(); i < textures.limit(); i++) {
            int texture = textures.get(i);
            net.selvotro.feather.DebugTracker.getInstance().registerTexture(texture);
        }
    }

    @Inject(method = "glCreateTextures(I[I)V", at = @At("RETURN"))
    private static void onCreateTexturesArray(int target, int[] textures, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) return;
        // Every element of the whole array is registered; an array of length three gives three
        // registrations.
        for (int texture : textures) {
            net.selvotro.feather.DebugTracker.getInstance().registerTexture(texture);
        }
    }

    @Inject(method = "glCreateFramebuffers()I", at = @At("RETURN"))
    private static void onCreateFramebuffersReturn(CallbackInfoReturnable<Integer> cir) {
        if (!FeatherFlags.isDebugMode()) return;
        // Same pattern as the single texture hook: the one returned framebuffer name is unboxed
        // and registered.
        int framebuffer = cir.getReturnValue();
        net.selvotro.feather.DebugTracker.getInstance().registerFramebuffer(framebuffer);
    }

    @Inject(method = "glCreateFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onCreateFramebuffersBuffer(IntBuffer framebuffers, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) return;
        // This uses the same absolute-index read from position to limit as the texture buffer
        // hook.
        for (int i = framebuffers.position(); i < framebuffers.limit(); i++) {
            int framebuffer = framebuffers.get(i);
            net.selvotro.feather.DebugTracker.getInstance().registerFramebuffer(framebuffer);
        }
    }

    @Inject(method = "glCreateFramebuffers([I)V", at = @At("RETURN"))
    private static void onCreateFramebuffersArray(int[] framebuffers, CallbackInfo ci) {
        if (!FeatherFlags.isDebugMode()) return;
        // As with textures, the whole framebuffer array is walked, with one registration per
        // element.
        for (int framebuffer : framebuffers) {
            net.selvotro.feather.DebugTracker.getInstance().registerFramebuffer(framebuffer);
        }
    }
}
