/*
 * Implements renderbuffer operations through ARB_direct_state_access: creation and storage act on
 * the renderbuffer name, so no binding changes and the RenderPassContext is ignored. Deletion uses
 * the GL30 call.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;
import org.lwjgl.opengl.GL30;

public class DsaRenderbufferBackend implements GlRenderbufferOps {

	@Override
	public int createRenderbuffer() {
		return ARBDirectStateAccess.glCreateRenderbuffers();
	}

	@Override
	public void createRenderbuffers(IntBuffer buffers) {
		ARBDirectStateAccess.glCreateRenderbuffers(buffers);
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
		// Storage is allocated on the named renderbuffer itself, with no bind-and-restore sequence
		// around it.
		ARBDirectStateAccess.glNamedRenderbufferStorage(renderbuffer, internalFormat, width, height);
	}

	@Override
	public void storageMultisample(RenderPassContext state, int renderbuffer, int samples, int internalFormat, int width, int height) {
		ARBDirectStateAccess.glNamedRenderbufferStorageMultisample(renderbuffer, samples, internalFormat, width, height);
	}
}
