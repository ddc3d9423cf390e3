/*
 * Implements GlDriver's framebuffer operations with OpenGL 3.0 calls that act on whatever
 * framebuffer is bound to the draw or read target, not on a framebuffer named in the call. Callers
 * bind through bindFramebufferTargets, which first saves the previous framebuffer state. They then
 * issue the attach, status, draw-buffer or blit calls, and finally call applyStateManager to
 * restore the saved state. Creation binds each new name once, so it becomes a framebuffer object
 * before any later use.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.lwjgl.opengl.GL30C;

public class FramebufferLegacy implements GlDriver {
    @Override
    public int getHandle() {
        final int id = GL30C.glGenFramebuffers();

        // Bind the new framebuffer once, then restore the previous draw binding
        final int prevDrawFb = GL30C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING);
        // In OpenGL a generated name becomes a framebuffer object only when first bound, so
        // binding it here lets other calls accept it right away.
        GL30C.glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, id);
        GL30C.glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, prevDrawFb);

        return id;
    }

    @Override
    public void readIntegers(final IntBuffer buffers) {
        GL30C.glGenFramebuffers(buffers);

        // Bind each new framebuffer once, then restore the previous draw binding
        final int prevDrawFb = GL30C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING);
        // Names are read with absolute get, so the buffer's position and limit stay as they were.
        // Only the slots from position to limit, the ones glGenFramebuffers filled, are bound.
        final int pos = buffers.position();
        final int limit = buffers.limit();
        for (int i = pos; i < limit; i++) {
            final int id = buffers.get(i);
            GL30C.glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, id);
        }
        GL30C.glBindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, prevDrawFb);
    }

    @Override
    public void deleteObject(final int framebuffer) {
        GL30C.glDeleteFramebuffers(framebuffer);
    }

    @Override
    public void deleteObjects(final IntBuffer buffers) {
        GL30C.glDeleteFramebuffers(buffers);
    }

    @Override
    public void bindFramebufferTargets(GlStateSnapshot stateManager, int read, int draw) {
        // Saving before rebinding lets applyStateManager put both targets back, so the two calls
        // must be paired.
        stateManager.saveFramebuffers();
        RhiGlStateManager.instance.bindFramebuffer(GL30C.GL_READ_FRAMEBUFFER, read);
        RhiGlStateManager.instance.bindFramebuffer(GL30C.GL_DRAW_FRAMEBUFFER, draw);
    }

    @Override
    public void applyStateManager(GlStateSnapshot stateManager) {
        stateManager.resetFramebuffers();
    }

    /**
     * Passes tex, binding and level as glFramebufferRenderbuffer's attachment, renderbuffer target
     * and renderbuffer, on the current draw framebuffer.
     */
    @Override
    public void setScissor(final int framebuffer, final int tex, final int binding, final int level) {
        GL30C.glFramebufferRenderbuffer(GL30C.GL_DRAW_FRAMEBUFFER, tex, binding, level);
    }

    @Override
    public void setBlend(final int framebuffer, final int binding, final int tex, final int level) {
        // Attaches tex as a 2D texture at the given mip level to the binding attachment point of
        // the current draw framebuffer.
        GL30C.glFramebufferTexture2D(GL30C.GL_DRAW_FRAMEBUFFER, binding, GL30C.GL_TEXTURE_2D, tex, level);
    }

    @Override
    public void setColorMask(final int framebuffer, final int binding, final int tex, final int level, final int layer) {
        // Attaches one layer of an array or 3D texture the same way.
        GL30C.glFramebufferTextureLayer(GL30C.GL_DRAW_FRAMEBUFFER, binding, tex, level, layer);
    }

    @Override
    public int getIntParameter(final int val, final int param) {
        // Reports the completeness status of the framebuffer bound to the param target.
        return GL30C.glCheckFramebufferStatus(param);
    }

    @Override
    public void setTexParameter(final int val, final int param) {
        // Sets the draw buffer of the framebuffer currently bound for drawing.
        GL30C.glDrawBuffer(param);
    }

    @Override
    public void setPixelStore(final int val, final int param) {
        GL30C.glReadBuffer(param);
    }

    @Override
    public void readIntegersInto(final int val, final int[] bufs) {
        // Sets every entry of bufs as a draw buffer of the current draw framebuffer, in array
        // order.
        GL30C.glDrawBuffers(bufs);
    }

    @Override
    public void configureVertexAttrib(final int source, final int dest, final int srcX0, final int srcY0, final int srcX1, final int srcY1, final int dstX0, final int dstY0, final int dstX1, final int dstY1, final int mask, final int filter) {
        // Copies the source rectangle from the framebuffer bound for reading into the one bound
        // for drawing, so bindFramebufferTargets should set both first. mask selects the buffers
        // copied and filter the scaling.
        GL30C.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
    }
}
