/*
 * Hooks every glBufferStorage overload of GL44C at its start and reports the size of the storage
 * being created to GlResourceTracker. Each handler maps the call's target to its binding enum
 * through BufferTarget and asks GL which buffer is bound there. It then passes that name, the
 * target and a size taken from the call's arguments. Because the hooks run at HEAD, the binding is
 * read before the driver allocates anything.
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

// 33504 (0x82E0) is the GL_BUFFER object identifier
@Mixin(value = GL44C.class, remap = false)
public class GL44Mixin {

    @Inject(method = "glBufferStorage(IJI)V", at = @At("HEAD"))
    private static void recordBufferStorage(int target, long size, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(33504, target, GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), size);
    }

    /**
     * With require = 5, Mixin fails at load time unless all five NIO buffer overloads are found
     * and hooked.
     */
    @Inject(method = {
            "glBufferStorage(ILjava/nio/ByteBuffer;I)V",
            "glBufferStorage(ILjava/nio/ShortBuffer;I)V",
            "glBufferStorage(ILjava/nio/IntBuffer;I)V",
            "glBufferStorage(ILjava/nio/FloatBuffer;I)V",
            "glBufferStorage(ILjava/nio/DoubleBuffer;I)V"
    }, at = @At("HEAD"), require = 5)
    private static void recordBufferStorage(int target, @Coerce Buffer data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(33504, target, GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.remaining());
    }

    @Inject(method = "glBufferStorage(I[II)V", at = @At("HEAD"))
    private static void recordBufferStorage(int target, int[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(33504, target, GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length);
    }

    @Inject(method = "glBufferStorage(I[SI)V", at = @At("HEAD"))
    private static void recordBufferStorage(int target, short[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(33504, target, GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length);
    }

    @Inject(method = "glBufferStorage(I[FI)V", at = @At("HEAD"))
    private static void recordBufferStorage(int target, float[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(33504, target, GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length);
    }

    @Inject(method = "glBufferStorage(I[DI)V", at = @At("HEAD"))
    private static void recordBufferStorage(int target, double[] data, int flags, CallbackInfo ci) {
        GlResourceTracker.trackSize(33504, target, GL44C.glGetInteger(BufferTarget.fromGlEnum(target).getBindingTarget()), data.length);
    }

}
