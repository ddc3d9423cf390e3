/*
 * Creates, deletes and sizes OpenGL renderbuffers. Creation generates names and binds each once,
 * then restores the renderbuffer binding that was active. Storage setup goes through enterGlState,
 * which binds the renderbuffer, and exitGlState, which only notifies the callback. Storage calls
 * act on whatever is bound to GL_RENDERBUFFER, so enterGlState must come first.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlRenderbufferBackend implements RenderbufferStorageBackend {

    @Override
    public int createRenderbuffer() {

        int framebuffer = GL30.glGenRenderbuffers();
        int original = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);

        // Binding once makes the generated name a real renderbuffer object; the previous binding is restored.
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, framebuffer);
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, original);

        return framebuffer;
    }

    @Override
    public void createRenderbuffers(IntBuffer ids) {

        GL30.glGenRenderbuffers(ids);
        int original = GL11.glGetInteger(GL30.GL_RENDERBUFFER_BINDING);

        // The absolute get(i) from position to limit binds each new name without moving the
        // buffer's position, so the caller can still read the ids.
        int position = ids.position();
        int limit = ids.limit();

        for (int i = position; i < limit; ++i) {
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, ids.get(i));
        }

        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, original);
    }

    @Override
    public void deleteRenderbuffer(int id) {
        GL30.glDeleteRenderbuffers(id);
    }

    @Override
    public void deleteRenderbuffers(IntBuffer ids) {
        GL30.glDeleteRenderbuffers(ids);
    }

    @Override
    public void setStorage(RenderStateListener callback, int framebuffer, int components, int width, int height) {

        enterGlState(callback, framebuffer);

        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, components, width, height);

        exitGlState(callback);
    }

    @Override
    public void setStorageMultisample(RenderStateListener callback, int framebuffer, int samples, int components, int width, int height) {

        enterGlState(callback, framebuffer);

        // A samples value of 0 gives ordinary single-sample storage, the same as setStorage.
        GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, samples, components, width, height);

        exitGlState(callback);
    }

    private static void enterGlState(RenderStateListener callback, int framebuffer) {

        callback.onEnableFog();
        GlStateUtil.bindRenderbuffer(framebuffer);
    }

    private static void exitGlState(RenderStateListener callback) {
        // The renderbuffer is left bound after this; only the callback's onDisableFog is called.
        callback.onDisableFog();
    }
}
