/*
 * Implements framebuffer operations with ARB_direct_state_access calls that name the framebuffer
 * explicitly, so none of them binds anything and the RenderPassContext argument goes unused.
 * Creation uses glCreateFramebuffers, which yields objects initialized at creation rather than
 * reserved names. Deletion uses the ARB_framebuffer_object call because direct state access adds
 * no separate delete.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.ARBFramebufferObject;

public class DsaFramebufferBackend implements GlFramebufferOps {

	@Override
	public int createFramebuffer() {
		return ARBDirectStateAccess.glCreateFramebuffers();
	}

	@Override
	public void createFramebuffers(IntBuffer buffers) {
		ARBDirectStateAccess.glCreateFramebuffers(buffers);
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
		ARBDirectStateAccess.glNamedFramebufferRenderbuffer(framebuffer, attachmentPoint, renderbufferTarget, buffer);
	}

	@Override
	public void bindTexture(RenderPassContext state, int framebuffer, int attachmentPoint, int texture, int level) {
		ARBDirectStateAccess.glNamedFramebufferTexture(framebuffer, attachmentPoint, texture, level);
	}

	@Override
	public void bindTextureLayer(RenderPassContext state, int framebuffer, int attachmentPoint, int texture, int level, int layer) {
		ARBDirectStateAccess.glNamedFramebufferTextureLayer(framebuffer, attachmentPoint, texture, level, layer);
	}

	@Override
	public int checkStatus(RenderPassContext state, int framebuffer, int target) {
		// The target is handed to the DSA status query, which checks the named framebuffer as if
		// it were bound to that target, without binding it.
		return ARBDirectStateAccess.glCheckNamedFramebufferStatus(framebuffer, target);
	}
}
