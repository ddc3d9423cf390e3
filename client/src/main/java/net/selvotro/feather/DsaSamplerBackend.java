/*
 * Creates samplers with ARB_direct_state_access glCreateSamplers, which yields initialized objects
 * rather than only reserved names.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBDirectStateAccess;

public class DsaSamplerBackend implements GlSamplerGenBackend {

	@Override
	public int createSampler() {
		return ARBDirectStateAccess.glCreateSamplers();
	}

	@Override
	public void createSamplers(IntBuffer buffers) {
		ARBDirectStateAccess.glCreateSamplers(buffers);
	}
}
