/*
 * Implements renderbuffer operations without direct state access. Storage calls bind the
 * renderbuffer to GL_RENDERBUFFER, allocate through that target, then restore the binding saved in
 * the RenderPassContext. Creation and deletion take names directly and need no binding.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL30;

public class RenderbufferBackend implements GlRenderbufferOps {

	@Override
	public int createRenderbuffer() {
		return GL30.glGenRenderbuffers();
	}

	@Override
	public void createRenderbuffers(IntBuffer buffers) {
		GL30.glGenRenderbuffers(buffers);
	}

	@Override
	public void deleteRenderbuffer(int renderbuffer) {
		GL30.glDeleteRenderbuffers(renderbuffer);
	}

	@Override
	public void deleteRenderbuffers(IntBuffer renderBuffers) {
		GL30.glDeleteRenderbuffers(renderBuffers);
	}

	@Override
	public void storage(RenderPassContext state, int renderbuffer, int internalFormat, int width, int height) {
		bind(state, renderbuffer);
		GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, internalFormat, width, height);
		restore(state);
	}

	@Override
	public void storageMultisample(RenderPassContext state, int renderbuffer, int samples, int internalFormat, int width, int height) {
		bind(state, renderbuffer);
		GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, samples, internalFormat, width, height);
		restore(state);
	}

	private static void bind(RenderPassContext state, int renderbuffer) {
		// The previous binding is saved before rebinding, so restore returns the caller's
		// renderbuffer rather than the one just allocated.
		state.saveRenderbufferBinding();
		GlStateUtil.bindRenderbuffer(renderbuffer);
	}

	private static void restore(RenderPassContext state) {
		state.restoreRenderbufferBinding();
	}
}
