/*
 * Records the byte size of each buffer allocated through the LWJGL glBufferStorage overloads of
 * GL44C, before the GL call runs. Every handler resolves the binding enum for target through
 * BufferTarget and reads the buffer id bound there with glGetInteger. It then hands GL_BUFFER,
 * target, that id and a byte count to GlResourceTracker.trackSize. The byte count is the explicit
 * size, the bytes remaining in an NIO buffer, or the array length times the element width.
 */
package net.selvotro.feather.mixin.client;

import java.nio.Buffer;

import net.selvotro.feather.GlResourceTracker;
import net.selvotro.feather.BufferTarget;

import org.lwjgl.opengl.GL44C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lwjgl.opengl.GL43C;

/**
 * 追踪 GL44 glBufferStorage 调用分配的缓冲区大小。
 */
@Mixin(value = GL44C.class, remap = false)
public class GlBufferStorageMixin {

    /**
     * HEAD injections record the size before the GL call runs, whether or not that call succeeds.
     * The buffer id is read from the binding point of target, so it is the one currently bound.
     */
    @Inject(
            method = "glBufferStorage(IJI)V",
            at = @At("HEAD")
    )
    private static void injectBufferStorageLong(int target, long size, int flags, CallbackInfo ci) {
        // The size argument is already in bytes and is passed as is, so a call with 65536 records
        // 65536.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
                size
        );
    }

    /**
     * require = 5 makes mixin application fail unless all five overloads are found.
     */
    @Inject(
            method = {
                    "glBufferStorage(ILjava/nio/ByteBuffer;I)V",
                    "glBufferStorage(ILjava/nio/ShortBuffer;I)V",
                    "glBufferStorage(ILjava/nio/IntBuffer;I)V",
                    "glBufferStorage(ILjava/nio/FloatBuffer;I)V",
                    "glBufferStorage(ILjava/nio/DoubleBuffer;I)V",
            },
            at = @At("HEAD"),
            require = 5
    )
    private static void injectBufferStorageBuffer(int target, @Coerce Buffer buffer, int flags, CallbackInfo ci) {
        // Records remaining bytes: an IntBuffer with 256 remaining records 1024.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
                GlResourceTracker.remainingBytes(buffer)
        );
    }

    /**
     * Each array overload needs its own handler because the element width differs: 4 bytes for int
     * and float, 2 for short and 8 for double.
     */
    @Inject(
            method = "glBufferStorage(I[II)V",
            at = @At("HEAD")
    )
    private static void injectBufferStorageIntArray(int target, int[] data, int flags, CallbackInfo ci) {
        // Records array length in bytes. The later array overloads do the same, so float[100]
        // records 400.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
                data.length * 4L
        );
    }

    @Inject(
            method = "glBufferStorage(I[SI)V",
            at = @At("HEAD")
    )
    private static void injectBufferStorageShortArray(int target, short[] data, int flags, CallbackInfo ci) {
        // Multiplying by a long literal keeps the product in long, so a large array length cannot
        // overflow int. For example, short[50] records 100.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
                data.length * 2L
        );
    }

    @Inject(
            method = "glBufferStorage(I[FI)V",
            at = @At("HEAD")
    )
    private static void injectBufferStorageFloatArray(int target, float[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
                data.length * 4L
        );
    }

    @Inject(
            method = "glBufferStorage(I[DI)V",
            at = @At("HEAD")
    )
    private static void injectBufferStorageDoubleArray(int target, double[] data, int flags, CallbackInfo ci) {
        // With 8 bytes per element, double[10] records 80.
        GlResourceTracker.trackSize(
                GL43C.GL_BUFFER,
                target,
                GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
                data.length * 8L
        );
    }

}
