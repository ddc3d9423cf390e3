/*
 * Tracks the lifetime of OpenGL 3.0 objects by hooking LWJGL's GL30C generate and delete calls for
 * renderbuffers, framebuffers and vertex arrays. Each generated name goes to
 * GlResourceTracker.trackAlloc and each deleted name to trackFree, under one key per object kind.
 * Every kind has three overloads: a single name, an int array or an IntBuffer. Allocations are
 * read after the call has filled in the names, and frees are read before GL releases them. The
 * keys match the ones GL45CMixin uses for its create calls, so names made either way are counted
 * together.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.GlResourceTracker;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * remap = false because the targets are LWJGL methods, whose names are kept as written. Generate
 * hooks run at RETURN, once the names exist. Delete hooks run at HEAD, while the names are still
 * valid.
 */
@Mixin(value = GL30C.class, remap = false)
public class GL30CMixin {

    @Inject(method = "glGenRenderbuffers()I", at = @At("RETURN"))
    private static void trackGenRenderbuffer(CallbackInfoReturnable<Integer> cir) {
        // In the single-name overload the new name is the return value.
        GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, cir.getReturnValue());
    }

    /**
     * Every element of the filled array is reported, so an array of length 3 gives three
     * trackAlloc calls, and an empty array gives none.
     */
    @Inject(method = "glGenRenderbuffers([I)V", at = @At("RETURN"))
    private static void trackGenRenderbuffersArray(int[] buffers, CallbackInfo ci) {
        // The call fills the array, so it is only read after return.
        for (int b : buffers) GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, b);
    }

    @Inject(method = "glGenRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackGenRenderbuffersBuffer(IntBuffer buffers, CallbackInfo ci) {
        // Absolute get(i) over the filled range from position to limit; neither is moved.
        for (int i = buffers.position(); i < buffers.limit(); i++) {
            GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, buffers.get(i));
        }
    }

    @Inject(method = "glDeleteRenderbuffers(I)V", at = @At("HEAD"))
    private static void trackDeleteRenderbuffer(int renderbuffer, CallbackInfo ci) {
        // Recorded before the delete runs, while the name is still live.
        GlResourceTracker.trackFree(GL30C.GL_RENDERBUFFER, renderbuffer);
    }

    /**
     * Each element is freed in array order. An empty array reports nothing, and the names are read
     * before LWJGL passes them on to GL.
     */
    @Inject(method = "glDeleteRenderbuffers([I)V", at = @At("HEAD"))
    private static void trackDeleteRenderbuffersArray(int[] renderbuffers, CallbackInfo ci) {
        for (int r : renderbuffers) GlResourceTracker.trackFree(GL30C.GL_RENDERBUFFER, r);
    }

    /**
     * The indices run from position to limit with absolute get, so the buffer is unchanged when
     * the delete call that follows reads the same range.
     */
    @Inject(method = "glDeleteRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void trackDeleteRenderbuffersBuffer(IntBuffer renderbuffers, CallbackInfo ci) {
        for (int i = renderbuffers.position(); i < renderbuffers.limit(); i++) {
            GlResourceTracker.trackFree(GL30C.GL_RENDERBUFFER, renderbuffers.get(i));
        }
    }

    @Inject(method = "glGenFramebuffers()I", at = @At("RETURN"))
    private static void trackGenFramebuffer(CallbackInfoReturnable<Integer> cir) {
        // Framebuffers use GL_FRAMEBUFFER as their key, the same enum value GL45CMixin takes from
        // GL30.
        GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, cir.getReturnValue());
    }

    /**
     * The names are read only after the call has written them into the array.
     */
    @Inject(method = "glGenFramebuffers([I)V", at = @At("RETURN"))
    private static void trackGenFramebuffersArray(int[] framebuffers, CallbackInfo ci) {
        for (int f : framebuffers) GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, f);
    }

    /**
     * The buffer is walked by index from position to limit, as in the renderbuffer hook, so its
     * position stays where the caller left it.
     */
    @Inject(method = "glGenFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackGenFramebuffersBuffer(IntBuffer framebuffers, CallbackInfo ci) {
        for (int i = framebuffers.position(); i < framebuffers.limit(); i++) {
            GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, framebuffers.get(i));
        }
    }

    /**
     * The free is recorded at HEAD, before the framebuffer name is released.
     */
    @Inject(method = "glDeleteFramebuffers(I)V", at = @At("HEAD"))
    private static void trackDeleteFramebuffer(int framebuffer, CallbackInfo ci) {
        GlResourceTracker.trackFree(GL30C.GL_FRAMEBUFFER, framebuffer);
    }

    /**
     * One trackFree per element, so a two-element array frees two framebuffer names.
     */
    @Inject(method = "glDeleteFramebuffers([I)V", at = @At("HEAD"))
    private static void trackDeleteFramebuffersArray(int[] framebuffers, CallbackInfo ci) {
        for (int f : framebuffers) GlResourceTracker.trackFree(GL30C.GL_FRAMEBUFFER, f);
    }

    /**
     * Reads the names without moving position, so the delete call still sees every name the caller
     * supplied.
     */
    @Inject(method = "glDeleteFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void trackDeleteFramebuffersBuffer(IntBuffer framebuffers, CallbackInfo ci) {
        for (int i = framebuffers.position(); i < framebuffers.limit(); i++) {
            GlResourceTracker.trackFree(GL30C.GL_FRAMEBUFFER, framebuffers.get(i));
        }
    }

    @Inject(method = "glGenVertexArrays()I", at = @At("RETURN"))
    private static void trackGenVertexArray(CallbackInfoReturnable<Integer> cir) {
        // Vertex arrays are keyed by GL11.GL_VERTEX_ARRAY, matching the create hooks in
        // GL45CMixin. Both paths therefore count under one key.
        GlResourceTracker.trackAlloc(GL11.GL_VERTEX_ARRAY, cir.getReturnValue());
    }

    /**
     * One GL_VERTEX_ARRAY allocation for each element of the filled array.
     */
    @Inject(method = "glGenVertexArrays([I)V", at = @At("RETURN"))
    private static void trackGenVertexArraysArray(int[] arrays, CallbackInfo ci) {
        for (int a : arrays) GlResourceTracker.trackAlloc(GL11.GL_VERTEX_ARRAY, a);
    }

    /**
     * Walks the buffer by index from position to limit and leaves its position unchanged.
     */
    @Inject(method = "glGenVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void trackGenVertexArraysBuffer(IntBuffer arrays, CallbackInfo ci) {
        for (int i = arrays.position(); i < arrays.limit(); i++) {
            GlResourceTracker.trackAlloc(GL11.GL_VERTEX_ARRAY, arrays.get(i));
        }
    }

    /**
     * The free is recorded at HEAD, while the vertex array name is still live.
     */
    @Inject(method = "glDeleteVertexArrays(I)V", at = @At("HEAD"))
    private static void trackDeleteVertexArray(int vertexArray, CallbackInfo ci) {
        GlResourceTracker.trackFree(GL11.GL_VERTEX_ARRAY, vertexArray);
    }

    /**
     * Each name in the array is freed in turn, before the delete runs.
     */
    @Inject(method = "glDeleteVertexArrays([I)V", at = @At("HEAD"))
    private static void trackDeleteVertexArraysArray(int[] arrays, CallbackInfo ci) {
        for (int a : arrays) GlResourceTracker.trackFree(GL11.GL_VERTEX_ARRAY, a);
    }

    /**
     * Absolute reads leave the buffer as it was for the delete call that follows.
     */
    @Inject(method = "glDeleteVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void trackDeleteVertexArraysBuffer(IntBuffer arrays, CallbackInfo ci) {
        for (int i = arrays.position(); i < arrays.limit(); i++) {
            GlResourceTracker.trackFree(GL11.GL_VERTEX_ARRAY, arrays.get(i));
        }
    }
}
