/*
 * Forwards sampler creation to the sampler backend fetched from GlCompatBridge's instance on every
 * call, so the backend is chosen at call time.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public class DelegatingSamplerBackend implements GlSamplerGenBackend {

	@Override
	public int createSampler() {
		return GlCompatBridge.getInstance().getSamplerBackend().createSampler();
	}

	@Override
	public void createSamplers(IntBuffer buffers) {
		GlCompatBridge.getInstance().getSamplerBackend().createSamplers(buffers);
	}
}
