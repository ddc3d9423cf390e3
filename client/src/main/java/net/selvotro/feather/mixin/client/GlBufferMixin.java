/*
 * Reports OpenGL buffer object lifetimes and sizes to GlResourceTracker by injecting into LWJGL's
 * static GL15C methods. Generation overloads are hooked at RETURN, when the new names exist, and
 * deletions at HEAD, so each name is recorded before it is released. Every glBufferData overload
 * is hooked at HEAD and records a byte size against the buffer currently bound to the target,
 * which is found through BufferTarget's binding query. remap = false leaves the GL15C method names
 * as written.
 */
package net.selvotro.feather.mixin.client;

import java.nio.Buffer;
import java.nio.IntBuffer;

import net.selvotro.feather.BufferTarget;
import net.selvotro.feather.GlResourceTracker;

import org.lwjgl.opengl.GL15C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lwjgl.opengl.GL43C;

// GL_BUFFER is the object type under which buffers are tracked
@Mixin(value = GL15C.class, remap = false)
public class GlBufferMixin {

    @Inject(method = "glGenBuffers()I", at = @At("RETURN"))
    private static void trackGenBuffers(CallbackInfoReturnable<Integer> cir) {
        // The single-name overload returns the new id, which is tracked directly.
        GlResourceTracker.trackAlloc(
                GL43C.GL_BUFFER, cir.getReturnValue());
    }

    @Inject(method = "glGenBuffers([I)V", at = @At("RETURN"))
    private static void trackGenBuffersArray(int[] buffers, CallbackInfo ci) {
        // LWJGL generates one name per array slot, so every element is tracked.
        for (int id : buffers) {
            GlResourceTracker.trackAlloc(
                    GL43C.GL_BUFFER, id);
        }
    }

    /**
     * This iterates from position to limit with absolute get(i), the slots this call wrote.
     */
    @Inject(method = "glGenBuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackGenBuffersBuffer(IntBuffer buffers, CallbackInfo ci) {
        for (int i = buffers.position(); i < buffers.limit(); i++) {
            GlResourceTracker.trackAlloc(
                    GL43C.GL_BUFFER, buffers.get(i));
        }
    }

    @Inject(method = "glDeleteBuffers(I)V", at = @At("HEAD"))
    private static void trackDeleteBuffers(int buffer, CallbackInfo ci) {
        // Recorded at HEAD, so the name is noted before GL deletes it.
        GlResourceTracker.trackFree(
                GL43C.GL_BUFFER, buffer);
    }

    @Inject(method = "glDeleteBuffers([I)V", at = @At("HEAD"))
    private static void trackDeleteBuffersArray(int[] buffers, CallbackInfo ci) {
        for (int id : buffers) {
            GlResourceTracker.trackFree(
                    GL43C.GL_BUFFER, id);
        }
    }

    @Inject(method = "glDeleteBuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void trackDeleteBuffersBuffer(IntBuffer buffers, CallbackInfo ci) {
        // Absolute get(i) leaves the buffer's position untouched, so the delete that runs
        // afterwards still reads the same range of names.
        for (int i = buffers.position(); i < buffers.limit(); i++) {
            GlResourceTracker.trackFree(
                    GL43C.GL_BUFFER, buffers.get(i));
        }
    }

    @Inject(method = "glBufferData(IJI)V", at = @At("HEAD"))
    private static void trackBufferData(int target, long data, int usage, CallbackInfo ci) {
        // In this overload data is the store size in bytes, so it is recorded as is. The id is
        // whatever is currently bound at the binding that matches target.
        BufferTarget bufferTarget = BufferTarget.fromGlEnum(target);
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL15C.glGetInteger(bufferTarget.getBindingTarget()),
                data);
    }

    @Inject(
            method = {
                    "glBufferData(ILjava/nio/ByteBuffer;I)V",
                    "glBufferData(ILjava/nio/LongBuffer;I)V",
                    "glBufferData(ILjava/nio/IntBuffer;I)V",
                    "glBufferData(ILjava/nio/ShortBuffer;I)V",
                    "glBufferData(ILjava/nio/FloatBuffer;I)V",
                    "glBufferData(ILjava/nio/DoubleBuffer;I)V",
            },
            at = @At("HEAD"))
    private static void trackBufferDataBuffer(
            int target, @Coerce Buffer data, int usage, CallbackInfo ci) {
        BufferTarget bufferTarget = BufferTarget.fromGlEnum(target);
        // remaining() counts elements, so it is widened to bytes: 16 floats are recorded as 64,
        // and the array overloads below record their lengths in bytes the same way.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL15C.glGetInteger(bufferTarget.getBindingTarget()),
                GlResourceTracker.remainingBytes(data));
    }

    @Inject(method = "glBufferData(I[II)V", at = @At("HEAD"))
    private static void trackBufferDataInts(
            int target, int[] data, int usage, CallbackInfo ci) {
        BufferTarget bufferTarget = BufferTarget.fromGlEnum(target);
        // Ints are 4 bytes each. Multiplying by 4L keeps the product in long, so a length above
        // 536,870,911 does not overflow as int arithmetic would.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL15C.glGetInteger(bufferTarget.getBindingTarget()),
                data.length * 4L);
    }

    @Inject(method = "glBufferData(I[JI)V", at = @At("HEAD"))
    private static void trackBufferDataLongs(
            int target, long[] data, int usage, CallbackInfo ci) {
        BufferTarget bufferTarget = BufferTarget.fromGlEnum(target);
        // Longs are 8 bytes, so 3 elements record 24.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL15C.glGetInteger(bufferTarget.getBindingTarget()),
                data.length * 8L);
    }

    @Inject(method = "glBufferData(I[SI)V", at = @At("HEAD"))
    private static void trackBufferDataShorts(
            int target, short[] data, int usage, CallbackInfo ci) {
        BufferTarget bufferTarget = BufferTarget.fromGlEnum(target);
        // Shorts are 2 bytes, so 10 elements record 20.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL15C.glGetInteger(bufferTarget.getBindingTarget()),
                data.length * 2L);
    }

    @Inject(method = "glBufferData(I[FI)V", at = @At("HEAD"))
    private static void trackBufferDataFloats(
            int target, float[] data, int usage, CallbackInfo ci) {
        BufferTarget bufferTarget = BufferTarget.fromGlEnum(target);
        // Floats are 4 bytes, the same width as the int overload.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL15C.glGetInteger(bufferTarget.getBindingTarget()),
                data.length * 4L);
    }

    @Inject(method = "glBufferData(I[DI)V", at = @At("HEAD"))
    private static void trackBufferDataDoubles(
            int target, double[] data, int usage, CallbackInfo ci) {
        BufferTarget bufferTarget = BufferTarget.fromGlEnum(target);
        // Doubles are 8 bytes, so 5 elements record 40.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL15C.glGetInteger(bufferTarget.getBindingTarget()),
                data.length * 8L);
    }
}
