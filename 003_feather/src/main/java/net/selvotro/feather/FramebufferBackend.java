/*
 * Implements framebuffer operations without direct state access: it temporarily binds the
 * framebuffer, issues the target-based GL30 call, and then restores the previous binding. Each
 * edit goes through bind, which first saves the current bindings in the RenderPassContext, and
 * restore, which puts them back. As a result, the caller's framebuffer bindings are unchanged
 * after each call.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class FramebufferBackend implements GlFramebufferOps {

	@Override
	public int createFramebuffer() {
		return ARBFramebufferObject.glGenFramebuffers();
	}

	@Override
	public void createFramebuffers(IntBuffer buffers) {
		ARBFramebufferObject.glGenFramebuffers(buffers);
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
	public void bindRenderbuffer(RenderPassContext state, int framebuffer, int attachmentPoint, int renderbufferTarget, int buffer) {
		bind(state, GL30.GL_FRAMEBUFFER, framebuffer);
		GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, attachmentPoint, renderbufferTarget, buffer);
		restore(state, GL30.GL_FRAMEBUFFER);
	}

	@Override
	public void bindTexture(RenderPassContext state, int framebuffer, int attachmentPoint, int texture, int level) {
		bind(state, GL30.GL_FRAMEBUFFER, framebuffer);
		// The texture target is fixed to GL_TEXTURE_2D for this attachment.
		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, attachmentPoint, GL11.GL_TEXTURE_2D, texture, level);
		restore(state, GL30.GL_FRAMEBUFFER);
	}

	@Override
	public void bindTextureLayer(RenderPassContext state, int framebuffer, int attachmentPoint, int texture, int level, int layer) {
		bind(state, GL30.GL_FRAMEBUFFER, framebuffer);
		GL30.glFramebufferTextureLayer(GL30.GL_FRAMEBUFFER, attachmentPoint, texture, level, layer);
		restore(state, GL30.GL_FRAMEBUFFER);
	}

	@Override
	public int checkStatus(RenderPassContext state, int framebuffer, int target) {
		// Binds to the caller's target rather than GL_FRAMEBUFFER, because the status query reads
		// whatever framebuffer is bound to that same target.
		bind(state, target, framebuffer);
		int status = GL30.glCheckFramebufferStatus(target);
		restore(state, target);
		return status;
	}

	private static void bind(RenderPassContext state, int target, int framebuffer) {
		// Saving must come before the bind; otherwise restore would reinstate the edited
		// framebuffer instead of the caller's.
		state.saveFramebufferBindings();
		GlStateUtil.bindFramebuffer(target, framebuffer);
	}

	private static void restore(RenderPassContext state, int target) {
		state.restoreFramebufferBindings();
	}
}
