/*
 * Hooks LWJGL's GL15C buffer calls to keep GlResourceTracker in step with buffer objects, passing
 * the constant 33504 as the first tracker argument throughout. The generate overloads report each
 * new name once the call has returned and the names exist. The delete overloads report each name
 * at HEAD, before GL releases it. Every glBufferData overload reports the target, the name
 * currently bound to that target and a byte size. remap = false keeps the method strings exactly
 * as written, since they are LWJGL's own signatures.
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

@Mixin(value = GL15C.class, remap = false)
public class GlBufferTrackingMixin {
    @Inject(method = "glGenBuffers()I", at = @At("RETURN"))
    private static void trackGenBuffer(CallbackInfoReturnable<Integer> cir) {
        // The no-argument overload returns the single new name, so it is read from the callback's
        // return value.
        GlResourceTracker.trackAlloc(33504, cir.getReturnValue());
    }

    @Inject(method = "glGenBuffers([I)V", at = @At("RETURN"))
    private static void trackGenBufferArray(int[] buffers, CallbackInfo ci) {
        // At RETURN, GL has filled the array, so each element is a generated name. An empty array
        // tracks nothing.
        for (int buffer : buffers) {
            GlResourceTracker.trackAlloc(33504, buffer);
        }
    }

    @Inject(method = "glGenBuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackGenBufferBuffer(IntBuffer buffers, CallbackInfo ci) {
        // Walks absolute indices position to limit-1 without moving the buffer's position.
        for (int i = buffers.position(); i < buffers.limit(); i++) {
            GlResourceTracker.trackAlloc(33504, buffers.get(i));
        }
    }

    /**
     * Deletion is recorded at HEAD, so the tracker sees the name while it still refers to a live
     * buffer.
     */
    @Inject(method = "glDeleteBuffers(I)V", at = @At("HEAD"))
    private static void trackDeleteBuffer(int buffer, CallbackInfo ci) {
        GlResourceTracker.trackFree(33504, buffer);
    }

    @Inject(method = "glDeleteBuffers([I)V", at = @At("HEAD"))
    private static void trackDeleteBufferArray(int[] buffers, CallbackInfo ci) {
        for (int buffer : buffers) {
            GlResourceTracker.trackFree(33504, buffer);
        }
    }

    @Inject(method = "glDeleteBuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void trackDeleteBufferBuffer(IntBuffer buffers, CallbackInfo ci) {
        // This hook runs before the real call and uses absolute reads, so the buffer's position is
        // left alone and GL still deletes the same range.
        for (int i = buffers.position(); i < buffers.limit(); i++) {
            GlResourceTracker.trackFree(33504, buffers.get(i));
        }
    }

    @Inject(method = "glBufferData(IJI)V", at = @At("HEAD"))
    private static void trackBufferData(int target, long size, int usage, CallbackInfo ci) {
        // The bound name is looked up with glGetInteger on the binding enum that BufferTarget maps
        // target to. The lookup runs at HEAD, so it reports whatever was bound before the upload.
        GlResourceTracker.trackSize(33504, target,
                GL15C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), size);
    }

    @Inject(method = {
            "glBufferData(ILjava/nio/ByteBuffer;I)V",
            "glBufferData(ILjava/nio/LongBuffer;I)V",
            "glBufferData(ILjava/nio/IntBuffer;I)V",
            "glBufferData(ILjava/nio/ShortBuffer;I)V",
            "glBufferData(ILjava/nio/FloatBuffer;I)V",
            "glBufferData(ILjava/nio/DoubleBuffer;I)V"
    }, at = @At("HEAD"))
    private static void trackBufferDataBuffer(int target, @Coerce Buffer data, int usage, CallbackInfo ci) {
        // @Coerce lets this one handler match all six typed-buffer overloads through their common
        // Buffer supertype. The byte count is left to remainingBytes.
        GlResourceTracker.trackSize(33504, target,
                GL15C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
                GlResourceTracker.remainingBytes(data));
    }

    /**
     * The array overloads pass the byte size, data.length times the element width, as the size.
     */
    @Inject(method = "glBufferData(I[II)V", at = @At("HEAD"))
    private static void trackBufferDataIntArray(int target, int[] data, int usage, CallbackInfo ci) {
        // For example, 6 ints give 6 × 4 = 24 bytes. Multiplying by a long keeps large arrays from
        // overflowing int.
        GlResourceTracker.trackSize(33504, target,
                GL15C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length * 4L);
    }

    @Inject(method = "glBufferData(I[JI)V", at = @At("HEAD"))
    private static void trackBufferDataLongArray(int target, long[] data, int usage, CallbackInfo ci) {
        // Each long is 8 bytes, so 3 longs give 24.
        GlResourceTracker.trackSize(33504, target,
                GL15C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length * 8L);
    }

    @Inject(method = "glBufferData(I[SI)V", at = @At("HEAD"))
    private static void trackBufferDataShortArray(int target, short[] data, int usage, CallbackInfo ci) {
        // Each short is 2 bytes, so 10 shorts give 20.
        GlResourceTracker.trackSize(33504, target,
                GL15C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length * 2L);
    }

    @Inject(method = "glBufferData(I[FI)V", at = @At("HEAD"))
    private static void trackBufferDataFloatArray(int target, float[] data, int usage, CallbackInfo ci) {
        // Each float is 4 bytes, so 6 floats give 24.
        GlResourceTracker.trackSize(33504, target,
                GL15C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length * 4L);
    }

    @Inject(method = "glBufferData(I[DI)V", at = @At("HEAD"))
    private static void trackBufferDataDoubleArray(int target, double[] data, int usage, CallbackInfo ci) {
        // Each double is 8 bytes, so 5 doubles give 40.
        GlResourceTracker.trackSize(33504, target,
                GL15C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length * 8L);
    }
}
