/*
 * Keeps a tracker informed of the OpenGL textures that pass through LWJGL's GL11C, both their ids
 * and the bytes each mip level is estimated to use. The glGenTextures overloads report every new
 * id to GlResourceTracker.trackAlloc after GL has returned. The glDeleteTextures overloads report
 * each id to trackFree before GL runs. The glTexImage1D and glTexImage2D overloads skip proxy
 * targets and find the texture bound to the target through TextureTarget2 and glGetInteger. They
 * then pass trackTexSize that texture, the level and a byte estimate: width, times height for 2D,
 * times bytesPerPixel of internalformat and type. The handlers keep no state of their own, so all
 * totals live in GlResourceTracker.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.GlResourceTracker;
import net.selvotro.feather.TextureTarget2;

import org.lwjgl.opengl.GL11C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets LWJGL's GL11C rather than a game class, so no remapping applies; every handler here is
 * static because the targets are static.
 */
@Mixin(value = GL11C.class,remap = false)
public abstract class GlTextureMixin {
    /**
     * Injected at RETURN so the id that glGenTextures produced can be read from the callback.
     */
    @Inject(method = "glGenTextures()I", at = @At("RETURN"))
    private static void trackGeneratedTexture(CallbackInfoReturnable<Integer> cir) {
        // Track allocation
        GlResourceTracker.trackAlloc(GL11C.GL_TEXTURE, cir.getReturnValue());
    }

    /**
     * Runs at RETURN, after GL has filled the array, so each entry holds a generated id.
     */
    @Inject(method = "glGenTextures([I)V", at = @At("RETURN"))
    private static void trackGeneratedTextures(int[] textures, CallbackInfo ci) {
        // LWJGL passes the array length as the count, so GL writes an id into every element and
        // each one is reported.
        for (int id : textures) {
            GlResourceTracker.trackAlloc(GL11C.GL_TEXTURE, id);
        }
    }

    /**
     * The buffer overload fills only the slice from position to limit, so that slice is the one
     * read back here.
     */
    @Inject(method = "glGenTextures(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackGeneratedTextureBuffer(IntBuffer textures, CallbackInfo ci) {
        // The absolute get(i) leaves the caller's buffer position unchanged. For example, position
        // 2 and limit 5 report the ids at indices 2, 3 and 4.
        for (int i = textures.position(); i < textures.limit(); i++) {
            GlResourceTracker.trackAlloc(GL11C.GL_TEXTURE, textures.get(i));
        }
    }

    /**
     * Runs at HEAD so the id leaves the tracker before GL releases it, while the argument is still
     * what the caller passed.
     */
    @Inject(method = "glDeleteTextures(I)V", at = @At("HEAD"))
    private static void untrackDeletedTexture(int textures, CallbackInfo ci) {
        // Untrack allocation
        GlResourceTracker.trackFree(GL11C.GL_TEXTURE, textures);
    }

    /**
     * Each id in the array is untracked before GL deletes any of them.
     */
    @Inject(method = "glDeleteTextures([I)V", at = @At("HEAD"))
    private static void untrackDeletedTextures(int[] textures, CallbackInfo ci) {
        // Every element is passed on, whatever its value; any filtering of ids is left to
        // trackFree.
        for (int id : textures) {
            GlResourceTracker.trackFree(GL11C.GL_TEXTURE, id);
        }
    }

    @Inject(method = "glDeleteTextures(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void untrackDeletedTextureBuffer(IntBuffer textures, CallbackInfo ci) {
        // The slice from position to limit matches the one GL deletes, and the absolute get(i)
        // leaves the caller's position untouched.
        for (int i = textures.position(); i < textures.limit(); i++) {
            GlResourceTracker.trackFree(GL11C.GL_TEXTURE, textures.get(i));
        }
    }

    /* glTexImage1D */

    @Inject(method = "glTexImage1D(IIIIIIIJ)V", at = @At("HEAD"), require = 1)
    private static void onTexImage1D(int target, int level, int internalformat, int width, int border, int format, int type, long pixels, CallbackInfo ci) {
        // Only the 1D proxy target is filtered out. Any other target, whatever it is, goes on to
        // the TextureTarget2 lookup.
        if (target == GL11C.GL_PROXY_TEXTURE_1D) return;

        // The size comes from the dimensions alone, so a call whose pixel address is 0 still
        // counts as an allocation. For example, a width of 256 with 4 bytes per pixel records
        // 1,024 bytes for that level.
        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                width * GlResourceTracker.bytesPerPixel(internalformat, type));
    }

    @Inject(method = {
            "glTexImage1D(IIIIIIILjava/nio/ByteBuffer;)V",
            "glTexImage1D(IIIIIIILjava/nio/ShortBuffer;)V",
            "glTexImage1D(IIIIIIILjava/nio/IntBuffer;)V",
            "glTexImage1D(IIIIIIILjava/nio/FloatBuffer;)V",
            "glTexImage1D(IIIIIIILjava/nio/DoubleBuffer;)V"
    }, at = @At("HEAD"), require = 5)
    private static void onTexImage1DBuffer(int target, int level, int internalformat, int width, int border, int format, int type, @Coerce Object o, CallbackInfo ci) {
        // Proxy targets only ask GL whether a texture would fit and allocate nothing, so they are
        // not counted.
        if (target == GL11C.GL_PROXY_TEXTURE_1D) return;

        // Sizes are recorded against the texture currently bound to this target, looked up through
        // its binding enum, since that is the texture the upload replaces.
        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                width * GlResourceTracker.bytesPerPixel(internalformat, type));
    }

    /**
     * The short array is ignored, so the recorded size follows width and format, not the array's
     * length.
     */
    @Inject(method = "glTexImage1D(IIIIIII[S)V", at = @At("HEAD"))
    private static void onTexImage1DShorts(int target, int level, int internalformat, int width, int border, int format, int type, short[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_1D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                width * GlResourceTracker.bytesPerPixel(internalformat, type));
    }


    /**
     * As with the other array forms, the int array is never read, and only width and the formats
     * decide the size.
     */
    @Inject(method = "glTexImage1D(IIIIIII[I)V", at = @At("HEAD"))
    private static void onTexImage1DInts(int target, int level, int internalformat, int width, int border, int format, int type, int[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_1D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                width * GlResourceTracker.bytesPerPixel(internalformat, type));
    }


    /**
     * The float array is not consulted, and the size comes from width and bytesPerPixel alone.
     */
    @Inject(method = "glTexImage1D(IIIIIII[F)V", at = @At("HEAD"))
    private static void onTexImage1DFloats(int target, int level, int internalformat, int width, int border, int format, int type, float[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_1D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                width * GlResourceTracker.bytesPerPixel(internalformat, type));
    }

    /**
     * The double array is unused here, and the sizing matches every other 1D overload.
     */
    @Inject(method = "glTexImage1D(IIIIIII[D)V", at = @At("HEAD"))
    private static void onTexImage1DDoubles(int target, int level, int internalformat, int width, int border, int format, int type, double[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_1D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                width * GlResourceTracker.bytesPerPixel(internalformat, type));
    }


    /* glTexImage2D */

    @Inject(method = "glTexImage2D(IIIIIIIIJ)V", at = @At("HEAD"), require = 1)
    private static void onTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, long pixels, CallbackInfo ci) {
        // Proxy uploads only test whether the texture fits, so nothing is recorded for them.
        if (target == GL11C.GL_PROXY_TEXTURE_2D) return;

        // The long cast keeps the product from overflowing int: 65536 × 65536 alone already
        // exceeds Integer.MAX_VALUE. If bytesPerPixel returns 4, a 256×256 level records 262,144
        // bytes.
        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                (long) width * height * GlResourceTracker.bytesPerPixel(internalformat, type));
    }

    /**
     * All five NIO buffer forms of glTexImage2D share this handler. require = 5 makes injection
     * fail if any of the five descriptors is not found.
     */
    @Inject(method = {
            "glTexImage2D(IIIIIIIILjava/nio/ByteBuffer;)V",
            "glTexImage2D(IIIIIIIILjava/nio/ShortBuffer;)V",
            "glTexImage2D(IIIIIIIILjava/nio/IntBuffer;)V",
            "glTexImage2D(IIIIIIIILjava/nio/FloatBuffer;)V",
            "glTexImage2D(IIIIIIIILjava/nio/DoubleBuffer;)V"
    }, at = @At("HEAD"), require = 5)
    private static void onTexImage2DBuffer(int target, int level, int internalformat, int width, int height, int border, int format, int type, @Coerce Object o, CallbackInfo ci) {
        // Only GL_PROXY_TEXTURE_2D is filtered out, so every other target passed to glTexImage2D
        // reaches TextureTarget2.fromGlEnum.
        if (target == GL11C.GL_PROXY_TEXTURE_2D) return;

        // The binding query runs at HEAD, before GL executes, so it reads the texture that will
        // receive this level. The level keeps mip sizes apart: level 1 at 128×128 with 4 bytes per
        // pixel records 65,536 bytes.
        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                (long) width * height * GlResourceTracker.bytesPerPixel(internalformat, type));
    }

    /**
     * The short array is not read. Its length has no effect on the recorded size.
     */
    @Inject(method = "glTexImage2D(IIIIIIII[S)V", at = @At("HEAD"))
    private static void onTexImage2DShorts(int target, int level, int internalformat, int width, int height, int border, int format, int type, short[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_2D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                (long) width * height * GlResourceTracker.bytesPerPixel(internalformat, type));
    }


    /**
     * The int array is ignored, and the size is width × height × bytesPerPixel as a long.
     */
    @Inject(method = "glTexImage2D(IIIIIIII[I)V", at = @At("HEAD"))
    private static void onTexImage2DInts(int target, int level, int internalformat, int width, int height, int border, int format, int type, int[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_2D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                (long) width * height * GlResourceTracker.bytesPerPixel(internalformat, type));
    }


    /**
     * The float array is never read, and sizing matches the other 2D forms.
     */
    @Inject(method = "glTexImage2D(IIIIIIII[F)V", at = @At("HEAD"))
    private static void onTexImage2DFloats(int target, int level, int internalformat, int width, int height, int border, int format, int type, float[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_2D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                (long) width * height * GlResourceTracker.bytesPerPixel(internalformat, type));
    }

    /**
     * The double array is unused, and the same long product guards against int overflow.
     */
    @Inject(method = "glTexImage2D(IIIIIIII[D)V", at = @At("HEAD"))
    private static void onTexImage2DDoubles(int target, int level, int internalformat, int width, int height, int border, int format, int type, double[] data, CallbackInfo ci) {
        if (target == GL11C.GL_PROXY_TEXTURE_2D) return;

        GlResourceTracker.trackTexSize(
                GL11C.GL_TEXTURE,
                target,
                GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget()),
                level,
                (long) width * height * GlResourceTracker.bytesPerPixel(internalformat, type));
    }


}
