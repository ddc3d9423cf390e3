/*
 * Framebuffer operations behind GlCompatBridge, with DSA and bind-based implementations. Each
 * attachment call names the framebuffer explicitly.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public interface GlFramebufferBackend {

    int createFramebuffer();

    void createFramebuffers(IntBuffer framebuffers);

    void deleteFramebuffer(int framebuffer);

    void deleteFramebuffers(IntBuffer framebuffers);

    void bindRenderbuffer(RenderPassContext context, int framebuffer, int attachment, int renderbufferTarget, int renderbuffer);

    void bindTexture(RenderPassContext context, int framebuffer, int attachment, int texture, int level);

    void bindTextureLayer(RenderPassContext context, int framebuffer, int attachment, int texture, int level, int layer);

    /**
     * Returns the raw GL status enum, which GlFramebuffer2 compares with GL_FRAMEBUFFER_COMPLETE.
     */
    int checkStatus(RenderPassContext context, int framebuffer, int target);

}
