/*
 * Implements GlDriver with ARB direct state access calls, so every framebuffer operation takes the
 * framebuffer name as an argument instead of acting on a bound target. Creation, deletion,
 * attachment, status checks, draw and read buffer selection, and blits each map to a single GL
 * call. The two state-related methods are left empty.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL30C;

public class DirectFramebuffers implements GlDriver {
    @Override
    public int getHandle() {
        // Creates one framebuffer object and returns its GL name.
        return ARBDirectStateAccess.glCreateFramebuffers();
    }

    @Override
    public void readIntegers(IntBuffer buffers) {
        // Fills the buffer's remaining positions with new framebuffer names.
        ARBDirectStateAccess.glCreateFramebuffers(buffers);
    }

    @Override
    public void deleteObject(int framebuffer) {
        GL30C.glDeleteFramebuffers(framebuffer);
    }

    @Override
    public void deleteObjects(IntBuffer buffers) {
        GL30C.glDeleteFramebuffers(buffers);
    }

    /**
     * Empty: no bound target needs to change, because the other calls here name the framebuffer
     * directly.
     */
    @Override
    public void bindFramebufferTargets(GlStateSnapshot stateManager, int read, int draw) {}

    @Override
    public void applyStateManager(GlStateSnapshot stateManager) {}

    @Override
    public void setScissor(int fb, int attachment, int rbTarget, int rb) {
        // Attaches a renderbuffer to the given attachment point of framebuffer fb.
        ARBDirectStateAccess.glNamedFramebufferRenderbuffer(fb, attachment, rbTarget, rb);
    }

    @Override
    public void setBlend(int fb, int attachment, int texture, int level) {
        ARBDirectStateAccess.glNamedFramebufferTexture(fb, attachment, texture, level);
    }

    @Override
    public void setColorMask(int fb, int attachment, int texture, int level, int layer) {
        // Attaches one layer of a layered texture at the given mip level.
        ARBDirectStateAccess.glNamedFramebufferTextureLayer(fb, attachment, texture, level, layer);
    }

    @Override
    public int getIntParameter(int fb, int target) {
        // Returns the completeness status of fb as checked against target.
        return ARBDirectStateAccess.glCheckNamedFramebufferStatus(fb, target);
    }

    @Override
    public void setTexParameter(int fb, int buf) {
        ARBDirectStateAccess.glNamedFramebufferDrawBuffer(fb, buf);
    }

    @Override
    public void setPixelStore(int fb, int src) {
        ARBDirectStateAccess.glNamedFramebufferReadBuffer(fb, src);
    }

    @Override
    public void readIntegersInto(int fb, int[] bufs) {
        ARBDirectStateAccess.glNamedFramebufferDrawBuffers(fb, bufs);
    }

    /**
     * Blits the source rectangle of read into the destination rectangle of draw. mask selects
     * which buffers are copied and filter sets how scaling is sampled.
     */
    @Override
    public void configureVertexAttrib(int read, int draw, int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {
        ARBDirectStateAccess.glBlitNamedFramebuffer(read, draw, srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
    }
}
