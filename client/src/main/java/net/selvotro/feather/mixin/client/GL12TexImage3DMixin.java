/*
 * Reports a size for each 3D texture upload to GlResourceTracker by hooking the head of ten
 * GL12C.glTexImage3D overloads: the buffer-offset form, five NIO buffer forms and four array
 * forms. Each hook skips target 32880 and reads the texture name bound for the target. It then
 * multiplies width, height, depth and the bytesPerPixel figure for the internal format and type,
 * and passes that size to trackTexSize along with the target and mip level.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GlResourceTracker;
import net.selvotro.feather.TextureTarget2;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL12C;
import org.lwjgl.system.NativeType;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value={GL12C.class}, remap=false)
public class GL12TexImage3DMixin {

    @Inject(method={"glTexImage3D(IIIIIIIIIJ)V"}, at={@At(value="HEAD")})
    private static void onTexImage3DPbo(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, int type, long pboOffset, CallbackInfo info) {
        // Calls with this target return before any glGetInteger query or tracking happens.
        if (target == 32880) {
            return;
        }
        // Runs at HEAD, before the upload, so the ID is whatever texture is bound to the target's
        // binding point when the call is made.
        int texId = GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        // The offset form passes GL_UNSIGNED_BYTE as the pixel type instead of the call's type
        // argument.
        long bpp = GlResourceTracker.bytesPerPixel(internalFormat, GL11C.GL_UNSIGNED_BYTE);
        // Casting width to long first makes the whole product 64-bit: 4096 × 4096 × 256 × 4 is
        // 17,179,869,184 bytes, far past the int limit.
        long size = (long)width * height * depth * bpp;
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, texId, level, size);
    }

    // @Coerce Object lets one handler match all five buffer types, and require=5 makes Mixin fail
    // unless all five injections succeed.
    @Inject(method={"glTexImage3D(IIIIIIIIILjava/nio/ByteBuffer;)V", "glTexImage3D(IIIIIIIIILjava/nio/ShortBuffer;)V", "glTexImage3D(IIIIIIIIILjava/nio/IntBuffer;)V", "glTexImage3D(IIIIIIIIILjava/nio/FloatBuffer;)V", "glTexImage3D(IIIIIIIIILjava/nio/DoubleBuffer;)V"}, at={@At(value="HEAD")}, require=5)
    private static void onTexImage3DBuffer(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, @NativeType(value="int") int type, @Coerce Object pixels, CallbackInfo info) {
        if (target == 32880) {
            return;
        }
        int texId = GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        long bpp = GlResourceTracker.bytesPerPixel(internalFormat, type);
        // Same size formula: a 256 × 256 × 16 upload at 4 bytes per pixel records 4,194,304 bytes.
        long size = (long)width * height * (long)depth * bpp;
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, texId, level, size);
    }

    @Inject(method={"glTexImage3D(IIIIIIIII[S)V"}, at={@At(value="HEAD")})
    private static void onTexImage3DShortArray(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, int type, short[] pixels, CallbackInfo info) {
        if (target == 32880) {
            return;
        }
        int texId = GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        long bpp = GlResourceTracker.bytesPerPixel(internalFormat, type);
        long size = (long)width * height * depth * bpp;
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, texId, level, size);
    }

    @Inject(method={"glTexImage3D(IIIIIIIII[I)V"}, at={@At(value="HEAD")})
    private static void onTexImage3DIntArray(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, int type, int[] pixels, CallbackInfo info) {
        if (target == 32880) {
            return;
        }
        int texId = GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        long bpp = GlResourceTracker.bytesPerPixel(internalFormat, type);
        long size = (long)width * height * depth * bpp;
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, texId, level, size);
    }

    @Inject(method={"glTexImage3D(IIIIIIIII[F)V"}, at={@At(value="HEAD")})
    private static void onTexImage3DFloatArray(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, int type, float[] pixels, CallbackInfo info) {
        if (target == 32880) {
            return;
        }
        int texId = GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        long bpp = GlResourceTracker.bytesPerPixel(internalFormat, type);
        long size = (long)width * height * depth * bpp;
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, texId, level, size);
    }

    @Inject(method={"glTexImage3D(IIIIIIIII[D)V"}, at={@At(value="HEAD")})
    private static void onTexImage3DDoubleArray(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, int type, double[] pixels, CallbackInfo info) {
        if (target == 32880) {
            return;
        }
        int texId = GL11C.glGetInteger(TextureTarget2.fromGlEnum(target).getBindingTarget());
        long bpp = GlResourceTracker.bytesPerPixel(internalFormat, type);
        long size = (long)width * height * depth * bpp;
        GlResourceTracker.trackTexSize(GL11C.GL_TEXTURE, target, texId, level, size);
    }
}
