/*
 * Hooks the LWJGL GL30C entry points that create and delete renderbuffers, framebuffers and vertex
 * arrays, and reports each object id to GlResourceTracker along with a type key. Generation hooks
 * run at RETURN, once GL has written the new ids, and call trackAlloc; deletion hooks run at HEAD,
 * before the ids are released, and call trackFree. Each object kind has three overloads hooked the
 * same way: a single id, an int array whose every element is reported, and an IntBuffer read from
 * position to limit. Remapping is off because these are library names, not game names.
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

@Mixin(value = GL30C.class, remap = false)
public class GlObjectTrackingMixin {

    // object type id for vertex arrays (GL_VERTEX_ARRAY)
    private static final int VERTEX_ARRAY_TYPE = 32884;

    @Inject(method = "glGenRenderbuffers()I", at = @At("RETURN"))
    private static void recordRenderbufferId(CallbackInfoReturnable<Integer> cir) {
        // The no-argument overload returns the new id, so it is read from the callback's return
        // value.
        GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, cir.getReturnValue());
    }

    @Inject(method = "glGenRenderbuffers([I)V", at = @At("RETURN"))
    private static void recordRenderbuffersArray(int[] ids, CallbackInfo ci) {
        // Every element is reported, matching GL, which fills the whole array; an empty array
        // reports nothing.
        for (int id : ids) {
            GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, id);
        }
    }

    @Inject(method = "glGenRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void recordRenderbuffersBuffer(IntBuffer buffer, CallbackInfo ci) {
        // reads absolute indices position to limit-1, the range GL fills, without moving the
        // buffer's position, so the caller's buffer state is left untouched.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            GlResourceTracker.trackAlloc(GL30C.GL_RENDERBUFFER, buffer.get(i));
        }
    }

    @Inject(method = "glDeleteRenderbuffers(I)V", at = @At("HEAD"))
    private static void releaseRenderbuffer(int id, CallbackInfo ci) {
        // Reported at HEAD so the tracker sees the free before the id is released and can be
        // handed out again by a later generation call.
        GlResourceTracker.trackFree(GL30C.GL_RENDERBUFFER, id);
    }

    @Inject(method = "glDeleteRenderbuffers([I)V", at = @At("HEAD"))
    private static void releaseRenderbuffersArray(int[] ids, CallbackInfo ci) {
        for (int id : ids) {
            GlResourceTracker.trackFree(GL30C.GL_RENDERBUFFER, id);
        }
    }

    @Inject(method = "glDeleteRenderbuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void releaseRenderbuffersBuffer(IntBuffer buffer, CallbackInfo ci) {
        // Like the generation side, this reads by absolute index so the caller's buffer position
        // is unchanged; for example position 2 and limit 5 report the ids at indices 2, 3 and 4.
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            GlResourceTracker.trackFree(GL30C.GL_RENDERBUFFER, buffer.get(i));
        }
    }

    @Inject(method = "glGenFramebuffers()I", at = @At("RETURN"))
    private static void recordFramebufferId(CallbackInfoReturnable<Integer> cir) {
        // Framebuffer hooks mirror the renderbuffer ones and differ only in the GL_FRAMEBUFFER
        // type key.
        GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, cir.getReturnValue());
    }

    @Inject(method = "glGenFramebuffers([I)V", at = @At("RETURN"))
    private static void recordFramebuffersArray(int[] ids, CallbackInfo ci) {
        for (int id : ids) {
            GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, id);
        }
    }

    @Inject(method = "glGenFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void recordFramebuffersBuffer(IntBuffer buffer, CallbackInfo ci) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            GlResourceTracker.trackAlloc(GL30C.GL_FRAMEBUFFER, buffer.get(i));
        }
    }

    @Inject(method = "glDeleteFramebuffers(I)V", at = @At("HEAD"))
    private static void releaseFramebuffer(int id, CallbackInfo ci) {
        GlResourceTracker.trackFree(GL30C.GL_FRAMEBUFFER, id);
    }

    @Inject(method = "glDeleteFramebuffers([I)V", at = @At("HEAD"))
    private static void releaseFramebuffersArray(int[] ids, CallbackInfo ci) {
        for (int id : ids) {
            GlResourceTracker.trackFree(GL30C.GL_FRAMEBUFFER, id);
        }
    }

    @Inject(method = "glDeleteFramebuffers(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void releaseFramebuffersBuffer(IntBuffer buffer, CallbackInfo ci) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            GlResourceTracker.trackFree(GL30C.GL_FRAMEBUFFER, buffer.get(i));
        }
    }

    @Inject(method = "glGenVertexArrays()I", at = @At("RETURN"))
    private static void recordVertexArrayId(CallbackInfoReturnable<Integer> cir) {
        // Vertex-array hooks follow the same overload pattern, with VERTEX_ARRAY_TYPE as their
        // key.
        GlResourceTracker.trackAlloc(VERTEX_ARRAY_TYPE, cir.getReturnValue());
    }

    @Inject(method = "glGenVertexArrays([I)V", at = @At("RETURN"))
    private static void recordVertexArraysArray(int[] ids, CallbackInfo ci) {
        for (int id : ids) {
            GlResourceTracker.trackAlloc(VERTEX_ARRAY_TYPE, id);
        }
    }

    @Inject(method = "glGenVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("RETURN"))
    private static void recordVertexArraysBuffer(IntBuffer buffer, CallbackInfo ci) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            GlResourceTracker.trackAlloc(VERTEX_ARRAY_TYPE, buffer.get(i));
        }
    }

    @Inject(method = "glDeleteVertexArrays(I)V", at = @At("HEAD"))
    private static void releaseVertexArray(int id, CallbackInfo ci) {
        GlResourceTracker.trackFree(VERTEX_ARRAY_TYPE, id);
    }

    @Inject(method = "glDeleteVertexArrays([I)V", at = @At("HEAD"))
    private static void releaseVertexArraysArray(int[] ids, CallbackInfo ci) {
        for (int id : ids) {
            GlResourceTracker.trackFree(VERTEX_ARRAY_TYPE, id);
        }
    }

    @Inject(method = "glDeleteVertexArrays(Ljava/nio/IntBuffer;)V", at = @At("HEAD"))
    private static void releaseVertexArraysBuffer(IntBuffer buffer, CallbackInfo ci) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            GlResourceTracker.trackFree(VERTEX_ARRAY_TYPE, buffer.get(i));
        }
    }
}
