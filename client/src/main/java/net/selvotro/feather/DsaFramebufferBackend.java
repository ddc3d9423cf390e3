/*
 * Implements FramebufferBackend with ARB_direct_state_access calls that name the framebuffer
 * directly, so no framebuffer binding changes and the listener is never called. GlCompatBridge
 * picks it when the direct state access extension is reported.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.ARBFramebufferObject;

public class DsaFramebufferBackend implements FramebufferBackend {

    @Override
    public int createFramebuffer() {
        // glCreateFramebuffers returns an object that exists at once, so attachments can be made
        // without binding it first.
        return ARBDirectStateAccess.glCreateFramebuffers();
    }

    @Override
    public void createFramebuffers(IntBuffer framebuffers) {
        ARBDirectStateAccess.glCreateFramebuffers(framebuffers);
    }

    @Override
    public void deleteFramebuffer(int framebuffer) {
        // Deletion takes only names and needs no binding, so the ARB framebuffer object call
        // serves here just as it does in the bind-based backend.
        ARBFramebufferObject.glDeleteFramebuffers(framebuffer);
    }

    @Override
    public void deleteFramebuffers(IntBuffer framebuffers) {
        ARBFramebufferObject.glDeleteFramebuffers(framebuffers);
    }

    @Override
    public void attachRenderbuffer(RenderStateListener listener, int framebuffer, int attachment, int renderbufferTarget, int renderbuffer) {
        ARBDirectStateAccess.glNamedFramebufferRenderbuffer(framebuffer, attachment, renderbufferTarget, renderbuffer);
    }

    @Override
    public void attachTexture(RenderStateListener listener, int framebuffer, int attachment, int texture, int level) {
        // The named call attaches the texture whatever its type, so no texture target is passed,
        // unlike the bind-based version, which always passes GL_TEXTURE_2D.
        ARBDirectStateAccess.glNamedFramebufferTexture(framebuffer, attachment, texture, level);
    }

    @Override
    public void attachTextureLayer(RenderStateListener listener, int framebuffer, int attachment, int texture, int level, int layer) {
        ARBDirectStateAccess.glNamedFramebufferTextureLayer(framebuffer, attachment, texture, level, layer);
    }

    @Override
    public int checkStatus(RenderStateListener listener, int framebuffer, int target) {
        // Checks the named framebuffer as if it were bound to target, leaving the current bindings
        // as they are.
        return ARBDirectStateAccess.glCheckNamedFramebufferStatus(framebuffer, target);
    }

    @Override
    public void setDrawBuffer(RenderStateListener listener, int framebuffer, int buffer) {
        ARBDirectStateAccess.glNamedFramebufferDrawBuffer(framebuffer, buffer);
    }

    @Override
    public void setReadBuffer(RenderStateListener listener, int framebuffer, int buffer) {
        ARBDirectStateAccess.glNamedFramebufferReadBuffer(framebuffer, buffer);
    }

    @Override
    public void setDrawBuffers(RenderStateListener listener, int framebuffer, int[] buffers) {
        // Entry i of buffers routes fragment output i, and the array length sets how many outputs
        // are routed.
        ARBDirectStateAccess.glNamedFramebufferDrawBuffers(framebuffer, buffers);
    }

}
