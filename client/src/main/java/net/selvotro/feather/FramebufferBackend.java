/*
 * Declares framebuffer operations: creation, deletion, attaching renderbuffers and textures,
 * completeness checks and choice of draw or read buffer. The listener lets bind-based
 * implementations report their binding changes.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public interface FramebufferBackend {

    int createFramebuffer();

    void createFramebuffers(IntBuffer framebuffers);

    void deleteFramebuffer(int framebuffer);

    void deleteFramebuffers(IntBuffer framebuffers);

    void attachRenderbuffer(RenderStateListener listener, int framebuffer, int attachment, int renderbufferTarget, int renderbuffer);

    void attachTexture(RenderStateListener listener, int framebuffer, int attachment, int texture, int level);

    void attachTextureLayer(RenderStateListener listener, int framebuffer, int attachment, int texture, int level, int layer);

    /**
     * Returns the GL completeness status of framebuffer for target; an implementation may bind it
     * to that target to run the check.
     */
    int checkStatus(RenderStateListener listener, int framebuffer, int target);

    void setDrawBuffer(RenderStateListener listener, int framebuffer, int buffer);

    void setReadBuffer(RenderStateListener listener, int framebuffer, int buffer);

    void setDrawBuffers(RenderStateListener listener, int framebuffer, int[] buffers);

}
