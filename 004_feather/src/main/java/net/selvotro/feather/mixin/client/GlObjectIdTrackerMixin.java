/*
 * Mirrors OpenGL object creation and deletion into GlResourceTracker by injecting into LWJGL's
 * GL30C bindings for renderbuffers, framebuffers and vertex arrays. Each object kind has hooks on
 * the single-id, int-array and IntBuffer overloads of its gen and delete functions. Every hook
 * passes the kind's GL constant together with each id to trackAlloc or trackFree. Generation hooks
 * run at RETURN, after GL has written the new ids; deletion hooks run at HEAD, before the call
 * releases them. remap is false because GL30C is a library class whose names are not mapped.
 */
package net.selvotro.feather.mixin.client;

import java.nio.IntBuffer;

import net.selvotro.feather.GlResourceTracker;

import org.lwjgl.opengl.GL30C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// 36161 = GL_RENDERBUFFER, 36160 = GL_FRAMEBUFFER, 32884 = GL_VERTEX_ARRAY
@Mixin(value = GL30C.class, remap = false)
public class GlObjectIdTrackerMixin {
    /**
     * The no-argument overload yields one new id, read here from the callback's return value once
     * the call has finished.
     */
    @Inject(method = "glGenRenderbuffers()I", at = @At("RETURN"))
    private static void captureRenderbufferId(CallbackInfoReturnable<Integer> cir) {
        GlResourceTracker.trackAlloc(36161, cir.getReturnValue());
    }

    @Inject(method = "glGenRenderbuffers([I)V", at = @At("RETURN"))
    private static void onGenRenderbuffersArray(int[] arg, CallbackInfo ci) {
        // The array overload fills the whole array, so each element is recorded as allocated; an
        // empty array records nothing.
        for (int i : arg) {
            GlResourceTracker.trackAlloc(36161, i);
        }
    }

    @Inject(method = "glGenRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onGenRenderbuffersBuffer(IntBuffer arg, CallbackInfo ci) {
        // Reads by absolute index from position up to limit, the range GL fills, so only the
        // generated ids are recorded. Absolute gets leave the
        // caller's buffer position untouched.
        for (int i = arg.position(); i < arg.limit(); i++) {
            GlResourceTracker.trackAlloc(36161, arg.get(i));
        }
    }

    /**
     * At HEAD the id is freed in the tracker before the GL call runs, and it is passed on without
     * any check of its value.
     */
    @Inject(method = "glDeleteRenderbuffers(I)V", at = @At("HEAD"))
    private static void onDeleteRenderbuffer(int renderbuffer, CallbackInfo ci) {
        GlResourceTracker.trackFree(36161, renderbuffer);
    }

    @Inject(method = "glDeleteRenderbuffers([I)V", at = @At("HEAD"))
    private static void onDeleteRenderbuffersArray(int[] arg, CallbackInfo ci) {
        for (int i : arg) {
            GlResourceTracker.trackFree(36161, i);
        }
    }

    /**
     * Same position-to-limit reading as on generation, so exactly the ids GL deletes are freed in
     * the tracker.
     */
    @Inject(method = "glDeleteRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void onDeleteRenderbuffersBuffer(IntBuffer arg, CallbackInfo ci) {
        for (int i = arg.position(); i < arg.limit(); i++) {
            GlResourceTracker.trackFree(36161, arg.get(i));
        }
    }

    /**
     * Same RETURN-time capture as for renderbuffers, tagged with the framebuffer constant instead.
     */
    @Inject(method = "glGenFramebuffers()I", at = @At("RETURN"))
    private static void captureFramebufferId(CallbackInfoReturnable<Integer> cir) {
        GlResourceTracker.trackAlloc(36160, cir.getReturnValue());
    }

    @Inject(method = "glGenFramebuffers([I)V", at = @At("RETURN"))
    private static void onGenFramebuffersArray(int[] arg, CallbackInfo ci) {
        for (int i : arg) {
            GlResourceTracker.trackAlloc(36160, i);
        }
    }

    @Inject(method = "glGenFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onGenFramebuffersBuffer(IntBuffer arg, CallbackInfo ci) {
        // Example: a buffer at position 2 with limit 5 records the ids at indexes 2, 3 and 4, the
        // three names GL generates for that range.
        for (int i = arg.position(); i < arg.limit(); i++) {
            GlResourceTracker.trackAlloc(36160, arg.get(i));
        }
    }

    /**
     * Deletion is tracked before GL runs, matching the renderbuffer delete hooks.
     */
    @Inject(method = "glDeleteFramebuffers(I)V", at = @At("HEAD"))
    private static void onDeleteFramebuffer(int framebuffer, CallbackInfo ci) {
        GlResourceTracker.trackFree(36160, framebuffer);
    }

    @Inject(method = "glDeleteFramebuffers([I)V", at = @At("HEAD"))
    private static void onDeleteFramebuffersArray(int[] arg, CallbackInfo ci) {
        for (int i : arg) {
            GlResourceTracker.trackFree(36160, i);
        }
    }

    @Inject(method = "glDeleteFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void onDeleteFramebuffersBuffer(IntBuffer arg, CallbackInfo ci) {
        for (int i = arg.position(); i < arg.limit(); i++) {
            GlResourceTracker.trackFree(36160, arg.get(i));
        }
    }

    /**
     * Vertex-array hooks follow the same pattern, with 32884 as the kind passed to the tracker.
     */
    @Inject(method = "glGenVertexArrays()I", at = @At("RETURN"))
    private static void captureVertexArrayId(CallbackInfoReturnable<Integer> cir) {
        GlResourceTracker.trackAlloc(32884, cir.getReturnValue());
    }

    @Inject(method = "glGenVertexArrays([I)V", at = @At("RETURN"))
    private static void onGenVertexArraysArray(int[] arg, CallbackInfo ci) {
        for (int i : arg) {
            GlResourceTracker.trackAlloc(32884, i);
        }
    }

    @Inject(method = "glGenVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void onGenVertexArraysBuffer(IntBuffer arg, CallbackInfo ci) {
        for (int i = arg.position(); i < arg.limit(); i++) {
            GlResourceTracker.trackAlloc(32884, arg.get(i));
        }
    }

    /**
     * Single vertex-array deletion, recorded at HEAD like the other delete hooks.
     */
    @Inject(method = "glDeleteVertexArrays(I)V", at = @At("HEAD"))
    private static void onDeleteVertexArray(int vertexArray, CallbackInfo ci) {
        GlResourceTracker.trackFree(32884, vertexArray);
    }

    @Inject(method = "glDeleteVertexArrays([I)V", at = @At("HEAD"))
    private static void onDeleteVertexArraysArray(int[] arg, CallbackInfo ci) {
        for (int i : arg) {
            GlResourceTracker.trackFree(32884, i);
        }
    }

    /**
     * This is the last of the eighteen hooks, six for each of the three kinds. It reads the buffer
     * from position to limit so that it frees the same range the matching gen hook allocated.
     */
    @Inject(method = "glDeleteVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void onDeleteVertexArraysBuffer(IntBuffer arg, CallbackInfo ci) {
        for (int i = arg.position(); i < arg.limit(); i++) {
            GlResourceTracker.trackFree(32884, arg.get(i));
        }
    }
}
