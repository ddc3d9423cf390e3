/*
 * Estimates the memory of each multisampled renderbuffer allocation. It hooks the static LWJGL
 * call before it runs and reports a byte count for the currently bound renderbuffer to
 * GlResourceTracker.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GlResourceTracker;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GL30.class, remap = false)
public class GL30Mixin {

    @Inject(
            method = "glRenderbufferStorageMultisample",
            at = @At("HEAD")
    )
    private static void onRenderbufferStorageMultisample(
            int target,
            int samples,
            int internalFormat,
            int width,
            int height,
            CallbackInfo ci
    ) {
        // width is widened to long before multiplying, so large products do not overflow int, and
        // a samples value below 1 counts as 1. Example: 1920x1080 with bytesPerPixel returning 4
        // and 4 samples gives 33,177,600 bytes.
        final long data = (long) width * height * GlResourceTracker.bytesPerPixel(internalFormat, GL11.GL_UNSIGNED_BYTE) * Math.max(1, samples);
        // The binding is read at HEAD, so the size is charged to whichever renderbuffer is bound
        // when the storage call is made.
        GlResourceTracker.trackSize(GL30.GL_RENDERBUFFER, target, GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING), data);
    }
}
