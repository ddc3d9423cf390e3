/*
 * Hooks all six LWJGL GL13C glCompressedTexImage overloads (1D, 2D and 3D, each in a raw address
 * form and a ByteBuffer form). Each hook reports a texture size to GlResourceTracker before the
 * upload runs. It skips the proxy target, reads the texture name bound to the target through the
 * binding query that TextureTarget2 maps it to, and passes the mip level and a byte estimate. The
 * estimate is the dimensions multiplied by bytesPerPixel for the internal format, not the
 * imageSize argument. remap is false because GL13C is a library class, so no game name mapping
 * applies.
 */
package net.selvotro.feather.mixin.client;

import java.nio.ByteBuffer;

import net.selvotro.feather.GlResourceTracker;
import net.selvotro.feather.TextureTarget2;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.opengl.GL13C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GL13C.class, remap = false)
public class GlCompressedTexImageMixin {
    @Inject(method = "glCompressedTexImage1D(IIIIIIJ)V", at = @At("HEAD"))
    private static void clampCompressedTex1DLong(int target, int level, int internalformat, int width, int border, int imageSize, long data, CallbackInfo ci) {
        // Proxy targets only ask whether a texture could be created and allocate no storage, so
        // they are left untracked, and TextureTarget2.fromGlEnum is never reached for them.
        if (target == GL11C.GL_PROXY_TEXTURE_1D) { return; }
        // glGetInteger on the binding query returns the texture name currently bound to this
        // target, which identifies the texture whose level is being defined.
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()), level,
                width * GlResourceTracker.bytesPerPixel(internalformat, GL11C.GL_UNSIGNED_BYTE));
    }

    @Inject(method = "glCompressedTexImage1D(IIIIILjava/nio/ByteBuffer;)V", at = @At("HEAD"))
    private static void clampCompressedTex1DBuffer(int target, int level, int internalformat, int width, int border, ByteBuffer data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_1D) { return; }
        // Same estimate as the raw address overload; the buffer's contents and remaining size are
        // not consulted.
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()), level,
                width * GlResourceTracker.bytesPerPixel(internalformat, GL11C.GL_UNSIGNED_BYTE));
    }

    @Inject(method = "glCompressedTexImage2D(IIIIIIIJ)V", at = @At("HEAD"))
    private static void clampCompressedTex2DLong(int target, int level, int internalformat, int width, int height, int border, int imageSize, long data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_2D) { return; }
        // The (long) cast makes the whole product 64-bit, so 65536 × 65536 × 4 gives 17179869184
        // instead of wrapping in int.
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()), level,
                (long)width * height * GlResourceTracker.bytesPerPixel(internalformat, GL11C.GL_UNSIGNED_BYTE));
    }

    @Inject(method = "glCompressedTexImage2D(IIIIIILjava/nio/ByteBuffer;)V", at = @At("HEAD"))
    private static void clampCompressedTex2DBuffer(int target, int level, int internalformat, int width, int height, int border, ByteBuffer data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_2D) { return; }
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()), level,
                (long)width * height * GlResourceTracker.bytesPerPixel(internalformat, GL11C.GL_UNSIGNED_BYTE));
    }

    @Inject(method = "glCompressedTexImage3D(IIIIIIIIJ)V", at = @At("HEAD"))
    private static void clampCompressedTex3DLong(int target, int level, int internalformat, int width, int height, int depth, int border, int imageSize, long data, CallbackInfo ci) {
        // The 3D proxy constant comes from GL12C, where LWJGL places the OpenGL 1.2 additions.
        if (target == GL12C.GL_PROXY_TEXTURE_3D) { return; }
        // For example, 64 × 64 × 16 with bytesPerPixel 4 reports 262144 bytes for this level.
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()), level,
                (long)width * height * depth * GlResourceTracker.bytesPerPixel(internalformat, GL11C.GL_UNSIGNED_BYTE));
    }

    @Inject(method = "glCompressedTexImage3D(IIIIIIILjava/nio/ByteBuffer;)V", at = @At("HEAD"))
    private static void clampCompressedTex3DBuffer(int target, int level, int internalformat, int width, int height, int depth, int border, ByteBuffer data, CallbackInfo ci) {
        // Same proxy skip and size estimate as the raw address 3D overload.
        if (target == GL12C.GL_PROXY_TEXTURE_3D) { return; }
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()), level,
                (long)width * height * depth * GlResourceTracker.bytesPerPixel(internalformat, GL11C.GL_UNSIGNED_BYTE));
    }
}
