/*
 * Reports each glBufferStorage call made through LWJGL's GL44C to GlResourceTracker before GL runs
 * it. Every handler overload passes the same constant 33504, the target, a size taken from its
 * arguments and a glGetInteger query. That query reads the enum BufferTarget gives for the target.
 * Because all hooks run at HEAD, the query sees the binding as it stands before the storage call.
 */
package net.selvotro.feather.mixin.client;

import java.nio.Buffer;

import net.selvotro.feather.BufferTarget;
import net.selvotro.feather.GlResourceTracker;

import org.lwjgl.opengl.GL44C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap = false keeps the method descriptors as written, since GL44C is a library class and not a
 * game class.
 */
@Mixin(value = GL44C.class, remap = false)
public class GlBufferStorageMixin {
    /**
     * This overload passes the caller's size argument unchanged.
     */
    @Inject(method = "glBufferStorage(IJI)V", at = @At("HEAD"))
    private static void onBufferStorage(int target, long size, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(
            33504,
            target,
            GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
            size
        );
    }

    @Inject(
        method = {
            "glBufferStorage(ILjava/nio/ByteBuffer;I)V",
            "glBufferStorage(ILjava/nio/ShortBuffer;I)V",
            "glBufferStorage(ILjava/nio/IntBuffer;I)V",
            "glBufferStorage(ILjava/nio/FloatBuffer;I)V",
            "glBufferStorage(ILjava/nio/DoubleBuffer;I)V"
        },
        at = @At("HEAD"),
        require = 5
    )
    private static void onBufferStorage(int target, @Coerce Buffer data, int flags, CallbackInfo ci) {
        // remaining() counts elements between position and limit. A FloatBuffer with 16 floats
        // left reports 16, the same kind of count the array overloads pass as data.length.
        GlResourceTracker.trackSize(
            33504,
            target,
            GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
            data.remaining()
        );
    }

    /**
     * Each array overload reports data.length, the element count. A null array throws here before
     * the GL call is reached.
     */
    @Inject(method = "glBufferStorage(I[II)V", at = @At("HEAD"))
    private static void onBufferStorage(int target, int[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(
            33504,
            target,
            GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
            data.length
        );
    }

    @Inject(method = "glBufferStorage(I[SI)V", at = @At("HEAD"))
    private static void onBufferStorage(int target, short[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(
            33504,
            target,
            GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
            data.length
        );
    }

    @Inject(method = "glBufferStorage(I[FI)V", at = @At("HEAD"))
    private static void onBufferStorage(int target, float[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(
            33504,
            target,
            GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
            data.length
        );
    }

    @Inject(method = "glBufferStorage(I[DI)V", at = @At("HEAD"))
    private static void onBufferStorage(int target, double[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(
            33504,
            target,
            GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()),
            data.length
        );
    }
}
