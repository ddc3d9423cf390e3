/*
 * Implements the draw backend with OpenGL renderbuffers through direct state access, so objects
 * are created, deleted and given storage by name without binding them.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL30C;

public class RenderbufferBackend implements GlDrawBackend {

    @Override
    public int getBufferId() {
        // Creates one renderbuffer; DSA creation also initializes the object, unlike plain name
        // generation.
        return ARBDirectStateAccess.glCreateRenderbuffers();
    }

    @Override
    public void genBuffers(IntBuffer buffer) {
        ARBDirectStateAccess.glCreateRenderbuffers(buffer);
    }

    @Override
    public void bindBuffer(int buffer) {
        GL30C.glDeleteRenderbuffers(buffer);
    }

    @Override
    public void deleteBuffers(IntBuffer buffer) {
        GL30C.glDeleteRenderbuffers(buffer);
    }

    @Override
    public void bindIndexed(GlStateSnapshot stateManager, int buffer) {
    }

    @Override
    public void bindDefault(GlStateSnapshot stateManager) {
    }

    @Override
    public void setViewport(int buffer, int internalFormat, int width, int height) {
        // Allocates single-sample storage of width by height in the given internal format directly
        // on the named renderbuffer.
        ARBDirectStateAccess.glNamedRenderbufferStorage(buffer, internalFormat, width, height);
    }

    @Override
    public void setScissorRegion(int buffer, int samples, int internalFormat, int width, int height) {
        // Same allocation with the requested sample count, giving multisampled storage.
        ARBDirectStateAccess.glNamedRenderbufferStorageMultisample(buffer, samples, internalFormat, width, height);
    }
}
