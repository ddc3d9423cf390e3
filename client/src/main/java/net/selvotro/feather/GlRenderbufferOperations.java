/*
 * Implements GlDrawBackend with OpenGL 3.3 core renderbuffer calls. The methods that generate
 * names save the current renderbuffer binding and restore it afterwards, so the caller's binding
 * is left as it was.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.lwjgl.opengl.GL33C;

/**
 * OpenGL renderbuffer operations.
 */
public class GlRenderbufferOperations implements GlDrawBackend {

    @Override
    public int getBufferId() {
        int id = GL33C.glGenRenderbuffers();
        // A freshly generated name only becomes a renderbuffer object once it is bound. It is
        // therefore bound briefly, and the previous binding is put back before returning.
        int prevRb = GL33C.glGetInteger(GL33C.GL_RENDERBUFFER_BINDING);
        GL33C.glBindRenderbuffer(GL33C.GL_RENDERBUFFER, id);
        GL33C.glBindRenderbuffer(GL33C.GL_RENDERBUFFER, prevRb);
        return id;
    }

    @Override
    public void genBuffers(IntBuffer buffers) {
        GL33C.glGenRenderbuffers(buffers);
        int prevRb = GL33C.glGetInteger(GL33C.GL_RENDERBUFFER_BINDING);
        // Walks the buffer from position to limit by absolute index, so the buffer's position is
        // not moved. Each new name is bound once to create its object.
        for (int pos = buffers.position(), limit = buffers.limit(), i = pos; i < limit; i++) {
            int id = buffers.get(i);
            GL33C.glBindRenderbuffer(GL33C.GL_RENDERBUFFER, id);
        }
        GL33C.glBindRenderbuffer(GL33C.GL_RENDERBUFFER, prevRb);
    }

    @Override
    public void bindBuffer(int renderbuffer) {
        GL33C.glDeleteRenderbuffers(renderbuffer);
    }

    @Override
    public void deleteBuffers(IntBuffer buffers) {
        GL33C.glDeleteRenderbuffers(buffers);
    }

    @Override
    public void bindIndexed(GlStateSnapshot stateManager, int renderbuffer) {
        stateManager.saveRenderbufferBinding();
        RhiGlStateManager.instance.setPolygonMode(renderbuffer);
    }

    @Override
    public void bindDefault(GlStateSnapshot stateManager) {
        stateManager.resetRenderbufferBinding();
    }

    @Override
    public void setViewport(int renderbuffer, int internalFormat, int width, int height) {
        // Storage is allocated for whichever renderbuffer is currently bound to GL_RENDERBUFFER,
        // so a bind must come before this call.
        GL33C.glRenderbufferStorage(GL33C.GL_RENDERBUFFER, internalFormat, width, height);
    }

    @Override
    public void setScissorRegion(int renderbuffer, int samples, int internalFormat, int width, int height) {
        // Same precondition as the single-sample case: the multisample storage goes to the
        // renderbuffer currently bound to GL_RENDERBUFFER.
        GL33C.glRenderbufferStorageMultisample(GL33C.GL_RENDERBUFFER, samples, internalFormat, width, height);
    }

}
