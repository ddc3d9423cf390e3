/*
 * Hooks LWJGL's GL45C direct-state-access calls so GlResourceTracker learns of the object names
 * created through the hooked overloads and of the sizes given for buffer data and storage.
 * Creation calls are observed at RETURN, when the names exist, and each name goes to trackAlloc
 * with a fixed kind code per object type. Data and storage calls are observed at HEAD and report
 * the buffer name with a size taken from the explicit length, the NIO buffer's remaining count, or
 * the array length.
 */
package net.selvotro.feather.mixin.client;

import java.nio.Buffer;
import java.nio.IntBuffer;

import net.selvotro.feather.GlResourceTracker;

import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL45C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap is off because GL45C is a library class, so the method strings must match the LWJGL
 * signatures exactly as written.
 */
@Mixin(value = GL45C.class, remap = false)
public class GlBufferTrackingMixin {

	/**
	 * The returned int is the new buffer name, which is why this runs at RETURN; it is recorded
	 * under kind 33504.
	 */
	@Inject(method = "glCreateBuffers()I", at = @At("RETURN"))
	private static void trackCreatedBuffer(CallbackInfoReturnable<Integer> info) {
		GlResourceTracker.trackAlloc(33504, info.getReturnValue());
	}

	/**
	 * At RETURN the array has been filled, and each element is recorded in order; an empty array
	 * records nothing.
	 */
	@Inject(method = "glCreateBuffers([I)V", at = @At("RETURN"))
	private static void trackCreatedBuffers(int[] out_buffers, CallbackInfo info) {
		for(int buffer : out_buffers) {
			GlResourceTracker.trackAlloc(33504, buffer);
		}
	}

	/**
	 * Reads with absolute get(i) from index 0 to capacity minus one, leaving the buffer's position
	 * unchanged; a capacity of 3 gives three trackAlloc calls for indices 0, 1 and 2.
	 */
	@Inject(method = "glCreateBuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
	private static void trackCreatedBuffers(IntBuffer out_buffers, CallbackInfo info) {
		for(int i = 0; i < out_buffers.capacity(); i++) {
			GlResourceTracker.trackAlloc(33504, out_buffers.get(i));
		}
	}

	/**
	 * The target argument is not used, so textures of every target are recorded under the same
	 * kind 5890.
	 */
	@Inject(method = "glCreateTextures(I)I", at = @At("RETURN"))
	private static void trackCreatedTexture(int target, CallbackInfoReturnable<Integer> info) {
		GlResourceTracker.trackAlloc(5890, info.getReturnValue());
	}

	@Inject(method = "glCreateTextures(I[I)V", at = @At("RETURN"))
	private static void trackCreatedTextures(int target, int[] out_textures, CallbackInfo info) {
		for(int texture : out_textures) {
			GlResourceTracker.trackAlloc(5890, texture);
		}
	}

	@Inject(method = "glCreateTextures(ILjava/nio/IntBuffer;)V", at = @At("RETURN"))
	private static void trackCreatedTextures(int target, IntBuffer out_textures, CallbackInfo info) {
		for(int i = 0; i < out_textures.capacity(); i++) {
			GlResourceTracker.trackAlloc(5890, out_textures.get(i));
		}
	}

	/**
	 * Framebuffers and renderbuffers use the named GL30C constants as their kind rather than a
	 * numeric code.
	 */
	@Inject(method = "glCreateFramebuffers()I", at = @At("RETURN"))
	private static void trackCreatedFramebuffer(CallbackInfoReturnable<Integer> info) {
		GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, info.getReturnValue());
	}

	@Inject(method = "glCreateFramebuffers([I)V", at = @At("RETURN"))
	private static void trackCreatedFramebuffers(int[] out_framebuffers, CallbackInfo info) {
		for(int framebuffer : out_framebuffers) {
			GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, framebuffer);
		}
	}

	@Inject(method = "glCreateFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
	private static void trackCreatedFramebuffers(IntBuffer out_framebuffers, CallbackInfo info) {
		for(int i = 0; i < out_framebuffers.capacity(); i++) {
			GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, out_framebuffers.get(i));
		}
	}

	@Inject(method = "glCreateRenderbuffers()I", at = @At("RETURN"))
	private static void trackCreatedRenderbuffer(CallbackInfoReturnable<Integer> info) {
		GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, info.getReturnValue());
	}

	@Inject(method = "glCreateRenderbuffers([I)V", at = @At("RETURN"))
	private static void trackCreatedRenderbuffers(int[] out_renderbuffers, CallbackInfo info) {
		for(int renderbuffer : out_renderbuffers) {
			GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, renderbuffer);
		}
	}

	@Inject(method = "glCreateRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
	private static void trackCreatedRenderbuffers(IntBuffer out_renderbuffers, CallbackInfo info) {
		for(int i = 0; i < out_renderbuffers.capacity(); i++) {
			GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, out_renderbuffers.get(i));
		}
	}

	/**
	 * Vertex array names are recorded under kind 32884 through the same three overload shapes as
	 * the other object types.
	 */
	@Inject(method = "glCreateVertexArrays()I", at = @At("RETURN"))
	private static void trackCreatedVertexArray(CallbackInfoReturnable<Integer> info) {
		GlResourceTracker.trackAlloc(32884, info.getReturnValue());
	}

	@Inject(method = "glCreateVertexArrays([I)V", at = @At("RETURN"))
	private static void trackCreatedVertexArrays(int[] out_arrays, CallbackInfo info) {
		for(int array : out_arrays) {
			GlResourceTracker.trackAlloc(32884, array);
		}
	}

	@Inject(method = "glCreateVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
	private static void trackCreatedVertexArrays(IntBuffer out_arrays, CallbackInfo info) {
		for(int i = 0; i < out_arrays.capacity(); i++) {
			GlResourceTracker.trackAlloc(32884, out_arrays.get(i));
		}
	}

	/**
	 * The long size is passed on unchanged and is recorded before the driver call runs.
	 */
	@Inject(method = "glNamedBufferData(IJI)V", at = @At("HEAD"))
	private static void trackNamedBufferData(int buffer, long size, int usage, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, size);
	}

	@Inject(method = {"glNamedBufferData(ILjava/nio/ByteBuffer;I)V",
			"glNamedBufferData(ILjava/nio/ShortBuffer;I)V",
			"glNamedBufferData(ILjava/nio/IntBuffer;I)V",
			"glNamedBufferData(ILjava/nio/LongBuffer;I)V",
			"glNamedBufferData(ILjava/nio/FloatBuffer;I)V",
			"glNamedBufferData(ILjava/nio/DoubleBuffer;I)V"}, at = @At("HEAD"))
	private static void trackNamedBufferData(int buffer, @Coerce Buffer data, int usage, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.remaining());
	}

	/**
	 * Array overloads record data.length, so an int[] of 4 elements reports 4.
	 */
	@Inject(method = "glNamedBufferData(I[II)V", at = @At("HEAD"))
	private static void trackNamedBufferData(int buffer, int[] data, int usage, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	@Inject(method = "glNamedBufferData(I[JI)V", at = @At("HEAD"))
	private static void trackNamedBufferData(int buffer, long[] data, int usage, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	@Inject(method = "glNamedBufferData(I[SI)V", at = @At("HEAD"))
	private static void trackNamedBufferData(int buffer, short[] data, int usage, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	@Inject(method = "glNamedBufferData(I[FI)V", at = @At("HEAD"))
	private static void trackNamedBufferData(int buffer, float[] data, int usage, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	@Inject(method = "glNamedBufferData(I[DI)V", at = @At("HEAD"))
	private static void trackNamedBufferData(int buffer, double[] data, int usage, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	/**
	 * Storage calls are tracked like the matching glNamedBufferData overloads, with the flags
	 * argument ignored.
	 */
	@Inject(method = "glNamedBufferStorage(IJI)V", at = @At("HEAD"))
	private static void trackNamedBufferStorage(int buffer, long size, int flags, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, size);
	}

	@Inject(method = {"glNamedBufferStorage(ILjava/nio/ByteBuffer;I)V",
			"glNamedBufferStorage(ILjava/nio/ShortBuffer;I)V",
			"glNamedBufferStorage(ILjava/nio/IntBuffer;I)V",
			"glNamedBufferStorage(ILjava/nio/FloatBuffer;I)V",
			"glNamedBufferStorage(ILjava/nio/DoubleBuffer;I)V"}, at = @At("HEAD"))
	private static void trackNamedBufferStorage(int buffer, @Coerce Buffer data, int flags, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.remaining());
	}

	@Inject(method = "glNamedBufferStorage(I[II)V", at = @At("HEAD"))
	private static void trackNamedBufferStorage(int buffer, int[] data, int flags, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	@Inject(method = "glNamedBufferStorage(I[SI)V", at = @At("HEAD"))
	private static void trackNamedBufferStorage(int buffer, short[] data, int flags, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	@Inject(method = "glNamedBufferStorage(I[FI)V", at = @At("HEAD"))
	private static void trackNamedBufferStorage(int buffer, float[] data, int flags, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

	@Inject(method = "glNamedBufferStorage(I[DI)V", at = @At("HEAD"))
	private static void trackNamedBufferStorage(int buffer, double[] data, int flags, CallbackInfo info) {
		GlResourceTracker.trackBufferSize(33504, buffer, data.length);
	}

}
