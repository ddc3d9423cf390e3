/*
 * Implements FramebufferBackend with bind-based calls for contexts without direct state access.
 * Each configuration call brackets its work with the listener's begin and end output-bind calls
 * and binds through GlStateUtil.bindFramebuffer, mostly to GL_FRAMEBUFFER, which binds the object
 * for both drawing and reading. The earlier binding is not restored afterwards. Creation instead
 * binds each new name briefly and then puts back the draw binding it read beforehand.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public class LegacyFramebufferBackend implements FramebufferBackend {

    @Override
    public int createFramebuffer() {
        // A name from glGenFramebuffers is not an object until it is first bound, so the new name
        // is bound once to create it. GL_FRAMEBUFFER_BINDING reports the draw binding, which is
        // then put back.
        int framebuffer = ARBFramebufferObject.glGenFramebuffers();
        int prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffer);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevFbo);
        return framebuffer;
    }

    @Override
    public void createFramebuffers(IntBuffer framebuffers) {
        ARBFramebufferObject.glGenFramebuffers(framebuffers);
        int prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        // Absolute get(i) leaves position untouched. With position 2 and limit 5, the loop binds
        // the names at indices 2, 3 and 4, the same range glGenFramebuffers filled.
        int start = framebuffers.position();
        int limit = framebuffers.limit();
        for (int i = start; i < limit; i++)
        {
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, framebuffers.get(i));
        }
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevFbo);
    }

    @Override
    public void deleteFramebuffer(int framebuffer) {
        ARBFramebufferObject.glDeleteFramebuffers(framebuffer);
    }

    @Override
    public void deleteFramebuffers(IntBuffer framebuffers) {
        ARBFramebufferObject.glDeleteFramebuffers(framebuffers);
    }

    @Override
    public void attachRenderbuffer(RenderStateListener listener, int framebuffer, int attachment, int renderbufferTarget, int renderbuffer) {
        bindFramebuffer(listener, GL30.GL_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, attachment, renderbufferTarget, renderbuffer);
        unbindFramebuffer(listener, GL30.GL_FRAMEBUFFER);
    }

    @Override
    public void attachTexture(RenderStateListener listener, int framebuffer, int attachment, int texture, int level) {
        bindFramebuffer(listener, GL30.GL_FRAMEBUFFER, framebuffer);
        // The texture target is always GL_TEXTURE_2D, so the texture attached here has to be a 2D
        // texture.
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, attachment, GL11.GL_TEXTURE_2D, texture, level);
        unbindFramebuffer(listener, GL30.GL_FRAMEBUFFER);
    }

    @Override
    public void attachTextureLayer(RenderStateListener listener, int framebuffer, int attachment, int texture, int level, int layer) {
        bindFramebuffer(listener, GL30.GL_FRAMEBUFFER, framebuffer);
        // glFramebufferTextureLayer takes no texture target; layer picks the array slice or the 3D
        // depth slice to attach.
        GL30.glFramebufferTextureLayer(GL30.GL_FRAMEBUFFER, attachment, texture, level, layer);
        unbindFramebuffer(listener, GL30.GL_FRAMEBUFFER);
    }

    @Override
    public int checkStatus(RenderStateListener listener, int framebuffer, int target) {
        // Binds to the caller's target rather than GL_FRAMEBUFFER, so checking the read target
        // leaves the draw binding alone.
        bindFramebuffer(listener, target, framebuffer);
        int status = GL30.glCheckFramebufferStatus(target);
        unbindFramebuffer(listener, target);
        return status;
    }

    @Override
    public void setDrawBuffer(RenderStateListener listener, int framebuffer, int buffer) {
        bindFramebuffer(listener, GL30.GL_FRAMEBUFFER, framebuffer);
        // glDrawBuffer acts on the framebuffer bound for drawing, which the GL_FRAMEBUFFER bind
        // above sets to framebuffer.
        GL11.glDrawBuffer(buffer);
        unbindFramebuffer(listener, GL30.GL_FRAMEBUFFER);
    }

    @Override
    public void setReadBuffer(RenderStateListener listener, int framebuffer, int buffer) {
        bindFramebuffer(listener, GL30.GL_FRAMEBUFFER, framebuffer);
        // Likewise, glReadBuffer acts on the read binding, which the same GL_FRAMEBUFFER bind has
        // set.
        GL11.glReadBuffer(buffer);
        unbindFramebuffer(listener, GL30.GL_FRAMEBUFFER);
    }

    @Override
    public void setDrawBuffers(RenderStateListener listener, int framebuffer, int[] buffers) {
        bindFramebuffer(listener, GL30.GL_FRAMEBUFFER, framebuffer);
        // Entry i of buffers routes fragment output i, and the array length sets how many outputs
        // are routed.
        GL20.glDrawBuffers(buffers);
        unbindFramebuffer(listener, GL30.GL_FRAMEBUFFER);
    }

    private static void bindFramebuffer(RenderStateListener listener, int target, int framebuffer) {
        listener.onBeginOutputBind();
        GlStateUtil.bindFramebuffer(target, framebuffer);
    }

    private static void unbindFramebuffer(RenderStateListener listener, int target) {
        // Only closes the listener bracket; GL keeps the framebuffer bound.
        listener.onEndOutputBind();
    }

}
