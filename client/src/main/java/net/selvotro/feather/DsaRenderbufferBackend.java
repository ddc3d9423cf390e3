/*
 * Implements RenderbufferStorageBackend with direct state access calls on the renderbuffer name,
 * so no binding changes and the listener goes unused. Deletion goes through GL30 because deleting
 * needs no binding.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL30;

public class DsaRenderbufferBackend implements RenderbufferStorageBackend {

    @Override
    public int createRenderbuffer() {
        return ARBDirectStateAccess.glCreateRenderbuffers();
    }

    @Override
    public void createRenderbuffers(IntBuffer renderbuffers) {
        ARBDirectStateAccess.glCreateRenderbuffers(renderbuffers);
    }

    @Override
    public void deleteRenderbuffer(int renderbuffer) {
        GL30.glDeleteRenderbuffers(renderbuffer);
    }

    @Override
    public void deleteRenderbuffers(IntBuffer renderbuffers) {
        GL30.glDeleteRenderbuffers(renderbuffers);
    }

    @Override
    public void setStorage(RenderStateListener listener, int renderbuffer, int format, int width, int height) {
        // Allocates storage for the named renderbuffer directly. Calling it again respecifies the
        // storage with the new format and size.
        ARBDirectStateAccess.glNamedRenderbufferStorage(renderbuffer, format, width, height);
    }

    @Override
    public void setStorageMultisample(RenderStateListener listener, int renderbuffer, int samples, int format, int width, int height) {
        ARBDirectStateAccess.glNamedRenderbufferStorageMultisample(renderbuffer, samples, format, width, height);
    }

}
