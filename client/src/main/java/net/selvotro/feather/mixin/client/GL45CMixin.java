/*
 * Records objects made by the OpenGL 4.5 direct state access create calls (buffers, textures,
 * framebuffers, renderbuffers and vertex arrays), together with the byte sizes passed to
 * glNamedBufferData and glNamedBufferStorage. Create hooks send each new name to
 * GlResourceTracker.trackAlloc. Size hooks send a buffer name and a byte count to trackBufferSize
 * under GL43C.GL_BUFFER, the same key the create hooks use for buffers. The byte count is worked
 * out per overload: an explicit long size, the remaining bytes of an NIO buffer, or an array
 * length times the element width. The framebuffer, renderbuffer and vertex array keys match those
 * in GL30CMixin, so generated and created objects share counts.
 */
package net.selvotro.feather.mixin.client;

import java.nio.Buffer;
import java.nio.IntBuffer;

import net.selvotro.feather.GlResourceTracker;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GL45C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap = false because these are LWJGL methods. Create hooks run at RETURN, when the names exist.
 * Size hooks run at HEAD, before the data is handed to GL.
 */
@Mixin(value = GL45C.class, remap = false)
public class GL45CMixin {

    @Inject(method = "glCreateBuffers()I", at = @At("RETURN"))
    private static void trackCreateBuffer(CallbackInfoReturnable<Integer> cir) {
        // GL43C.GL_BUFFER is the same key the size hooks below record under.
        GlResourceTracker.trackAlloc(GL43C.GL_BUFFER, cir.getReturnValue());
    }

    /**
     * The array is read after glCreateBuffers fills it, and each element becomes one GL_BUFFER
     * allocation.
     */
    @Inject(method = "glCreateBuffers([I)V", at = @At("RETURN"))
    private static void trackCreateBuffersArray(int[] buffers, CallbackInfo ci) {
        for (int b : buffers) {
            GlResourceTracker.trackAlloc(GL43C.GL_BUFFER, b);
        }
    }

    @Inject(method = "glCreateBuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackCreateBuffersBuffer(IntBuffer buffers, CallbackInfo ci) {
        // Absolute get(i) over the filled range from position to limit; neither is moved.
        for (int i = buffers.position(); i < buffers.limit(); i++) {
            GlResourceTracker.trackAlloc(GL43C.GL_BUFFER, buffers.get(i));
        }
    }

    @Inject(method = "glCreateTextures(I)I", at = @At("RETURN"))
    private static void trackCreateTexture(int target, CallbackInfoReturnable<Integer> cir) {
        // The target argument is ignored, so every texture counts under GL_TEXTURE whatever its
        // target.
        GlResourceTracker.trackAlloc(GL11.GL_TEXTURE, cir.getReturnValue());
    }

    /**
     * The texture target is again not used. An array of 2 created cube map textures gives two
     * GL_TEXTURE allocations.
     */
    @Inject(method = "glCreateTextures(I[I)V", at = @At("RETURN"))
    private static void trackCreateTexturesArray(int target, int[] textures, CallbackInfo ci) {
        for (int t : textures) {
            GlResourceTracker.trackAlloc(GL11.GL_TEXTURE, t);
        }
    }

    /**
     * Walks the buffer by index from position to limit, so its position stays unchanged.
     */
    @Inject(method = "glCreateTextures(ILjava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackCreateTexturesBuffer(int target, IntBuffer textures, CallbackInfo ci) {
        for (int i = textures.position(); i < textures.limit(); i++) {
            GlResourceTracker.trackAlloc(GL11.GL_TEXTURE, textures.get(i));
        }
    }

    /**
     * GL30.GL_FRAMEBUFFER holds the same value as GL30C.GL_FRAMEBUFFER in GL30CMixin, so created
     * and generated framebuffers count under one key.
     */
    @Inject(method = "glCreateFramebuffers()I", at = @At("RETURN"))
    private static void trackCreateFramebuffer(CallbackInfoReturnable<Integer> cir) {
        GlResourceTracker.trackAlloc(GL30.GL_FRAMEBUFFER, cir.getReturnValue());
    }

    /**
     * One GL_FRAMEBUFFER allocation is made for each name written into the array.
     */
    @Inject(method = "glCreateFramebuffers([I)V", at = @At("RETURN"))
    private static void trackCreateFramebuffersArray(int[] framebuffers, CallbackInfo ci) {
        for (int f : framebuffers) {
            GlResourceTracker.trackAlloc(GL30.GL_FRAMEBUFFER, f);
        }
    }

    /**
     * Absolute get(i) reads the names without moving the buffer's position.
     */
    @Inject(method = "glCreateFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackCreateFramebuffersBuffer(IntBuffer framebuffers, CallbackInfo ci) {
        for (int i = framebuffers.position(); i < framebuffers.limit(); i++) {
            GlResourceTracker.trackAlloc(GL30.GL_FRAMEBUFFER, framebuffers.get(i));
        }
    }

    /**
     * GL30.GL_RENDERBUFFER is the key GL30CMixin uses for generated renderbuffers, so both paths
     * count together.
     */
    @Inject(method = "glCreateRenderbuffers()I", at = @At("RETURN"))
    private static void trackCreateRenderbuffer(CallbackInfoReturnable<Integer> cir) {
        GlResourceTracker.trackAlloc(GL30.GL_RENDERBUFFER, cir.getReturnValue());
    }

    /**
     * Each element of the filled array is one renderbuffer allocation. An empty array adds
     * nothing.
     */
    @Inject(method = "glCreateRenderbuffers([I)V", at = @At("RETURN"))
    private static void trackCreateRenderbuffersArray(int[] renderbuffers, CallbackInfo ci) {
        for (int r : renderbuffers) {
            GlResourceTracker.trackAlloc(GL30.GL_RENDERBUFFER, r);
        }
    }

    /**
     * Reads from position to limit without changing either.
     */
    @Inject(method = "glCreateRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackCreateRenderbuffersBuffer(IntBuffer renderbuffers, CallbackInfo ci) {
        for (int i = renderbuffers.position(); i < renderbuffers.limit(); i++) {
            GlResourceTracker.trackAlloc(GL30.GL_RENDERBUFFER, renderbuffers.get(i));
        }
    }

    /**
     * GL11.GL_VERTEX_ARRAY is the same key that the GL30C generate and delete hooks use.
     */
    @Inject(method = "glCreateVertexArrays()I", at = @At("RETURN"))
    private static void trackCreateVertexArray(CallbackInfoReturnable<Integer> cir) {
        GlResourceTracker.trackAlloc(GL11.GL_VERTEX_ARRAY, cir.getReturnValue());
    }

    /**
     * One GL_VERTEX_ARRAY allocation for each element the call filled in.
     */
    @Inject(method = "glCreateVertexArrays([I)V", at = @At("RETURN"))
    private static void trackCreateVertexArraysArray(int[] arrays, CallbackInfo ci) {
        for (int a : arrays) {
            GlResourceTracker.trackAlloc(GL11.GL_VERTEX_ARRAY, a);
        }
    }

    /**
     * Absolute indexing leaves the buffer's position where the caller put it.
     */
    @Inject(method = "glCreateVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackCreateVertexArraysBuffer(IntBuffer arrays, CallbackInfo ci) {
        for (int i = arrays.position(); i < arrays.limit(); i++) {
            GlResourceTracker.trackAlloc(GL11.GL_VERTEX_ARRAY, arrays.get(i));
        }
    }

    @Inject(method = "glNamedBufferData(IJI)V", at = @At("HEAD"))
    private static void trackNamedBufferData(int bufferId, long size, int usage, CallbackInfo ci) {
        // The explicit size is passed on unchanged, in bytes.
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, size);
    }

    @Inject(
        method = {
            "glNamedBufferData(ILjava/nio/ByteBuffer;I)V",
            "glNamedBufferData(ILjava/nio/ShortBuffer;I)V",
            "glNamedBufferData(ILjava/nio/IntBuffer;I)V",
            "glNamedBufferData(ILjava/nio/LongBuffer;I)V",
            "glNamedBufferData(ILjava/nio/FloatBuffer;I)V",
            "glNamedBufferData(ILjava/nio/DoubleBuffer;I)V"
        },
        at = @At("HEAD")
    )
    private static void trackNamedBufferDataBuffer(int bufferId, @Coerce Buffer data, int usage, CallbackInfo ci) {
        // remaining() counts elements of the buffer's own type. An IntBuffer with 4 remaining
        // is recorded as 16 bytes.
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, GlResourceTracker.remainingBytes(data));
    }

    /**
     * The 4L makes the product a long, so 600,000,000 ints give 2,400,000,000 bytes rather than an
     * int product that would pass Integer.MAX_VALUE and wrap.
     */
    @Inject(method = {"glNamedBufferData(I[II)V"}, at = @At("HEAD"))
    private static void trackNamedBufferDataIntArray(int bufferId, int[] data, int usage, CallbackInfo ci) {
        // data.length is an element count: 4 ints are recorded as 16 bytes.
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 4L);
    }

    /**
     * Each long is 8 bytes, and the product is computed as a long to avoid int overflow on large
     * arrays.
     */
    @Inject(method = {"glNamedBufferData(I[JI)V"}, at = @At("HEAD"))
    private static void trackNamedBufferDataLongArray(int bufferId, long[] data, int usage, CallbackInfo ci) {
        // Element count again: 2 longs are recorded as 16 bytes.
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 8L);
    }

    /**
     * Each short is 2 bytes, so the count is length times 2, done in long arithmetic.
     */
    @Inject(method = {"glNamedBufferData(I[SI)V"}, at = @At("HEAD"))
    private static void trackNamedBufferDataShortArray(int bufferId, short[] data, int usage, CallbackInfo ci) {
        // Element count: 3 shorts are recorded as 6 bytes.
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 2L);
    }

    /**
     * A float is 4 bytes, so an array of 10 floats is recorded as 40 bytes.
     */
    @Inject(method = {"glNamedBufferData(I[FI)V"}, at = @At("HEAD"))
    private static void trackNamedBufferDataFloatArray(int bufferId, float[] data, int usage, CallbackInfo ci) {
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 4L);
    }

    /**
     * A double is 8 bytes, so an array of 3 doubles is recorded as 24 bytes.
     */
    @Inject(method = {"glNamedBufferData(I[DI)V"}, at = @At("HEAD"))
    private static void trackNamedBufferDataDoubleArray(int bufferId, double[] data, int usage, CallbackInfo ci) {
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 8L);
    }

    /**
     * Handling of glNamedBufferStorage
     */

    @Inject(method = "glNamedBufferStorage(IJI)V", at = @At("HEAD"))
    private static void trackNamedBufferStorage(int bufferId, long size, int flags, CallbackInfo ci) {
        // Storage sizes are recorded under the same key and in the same way as glNamedBufferData
        // sizes.
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, size);
    }

    @Inject(
        method = {
            "glNamedBufferStorage(ILjava/nio/ByteBuffer;I)V",
            "glNamedBufferStorage(ILjava/nio/ShortBuffer;I)V",
            "glNamedBufferStorage(ILjava/nio/IntBuffer;I)V",
            "glNamedBufferStorage(ILjava/nio/FloatBuffer;I)V",
            "glNamedBufferStorage(ILjava/nio/DoubleBuffer;I)V"
        },
        at = @At("HEAD")
    )
    private static void trackNamedBufferStorageBuffer(int bufferId, @Coerce Buffer data, int flags, CallbackInfo ci) {
        // Byte count from remaining(), as in the data overloads above.
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, GlResourceTracker.remainingBytes(data));
    }

    /**
     * Each int is 4 bytes, so an array of 4 ints records 16 bytes of storage, using long
     * arithmetic.
     */
    @Inject(method = {"glNamedBufferStorage(I[II)V"}, at = @At("HEAD"))
    private static void trackNamedBufferStorageIntArray(int bufferId, int[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 4L);
    }

    /**
     * Each short is 2 bytes, so an array of 5 shorts records 10 bytes.
     */
    @Inject(method = {"glNamedBufferStorage(I[SI)V"}, at = @At("HEAD"))
    private static void trackNamedBufferStorageShortArray(int bufferId, short[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 2L);
    }

    /**
     * Each float is 4 bytes, and the width is the same as in the glNamedBufferData float overload.
     */
    @Inject(method = {"glNamedBufferStorage(I[FI)V"}, at = @At("HEAD"))
    private static void trackNamedBufferStorageFloatArray(int bufferId, float[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 4L);
    }

    /**
     * Each double is 8 bytes, so an array of 2 doubles records 16 bytes of storage.
     */
    @Inject(method = {"glNamedBufferStorage(I[DI)V"}, at = @At("HEAD"))
    private static void trackNamedBufferStorageDoubleArray(int bufferId, double[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackBufferSize(GL43C.GL_BUFFER, bufferId, data.length * 8L);
    }
}
