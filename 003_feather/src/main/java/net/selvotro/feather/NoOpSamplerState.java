/*
 * Provides a sampler backend that reports itself unavailable and throws
 * UnsupportedOperationException from every other operation, with the same message in each. A
 * caller is expected to consult isAvailable before creating, binding, deleting or configuring
 * samplers; calling any of those methods on this class always fails.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public class NoOpSamplerState implements GlSamplerBackend {
	/**
	 * Returning false is the only signal callers get before reaching the throwing methods below,
	 * so code that skips this check will hit an exception on its first sampler call.
	 */
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public int createSampler() {
		// Nothing is allocated, so there is no sampler id to return and no state to clean up
		// afterwards.
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}

	@Override
	public void createSamplers(IntBuffer i) {
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}

	@Override
	public void deleteSampler(int i) {
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}

	@Override
	public void deleteSamplers(IntBuffer i) {
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}

	@Override
	public void bindSampler(int i, int j) {
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}

	@Override
	public void parameterf(int i, int j, float v) {
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}

	@Override
	public void parameteri(int i, int j, int k) {
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}

	@Override
	public void parameterBoolean(int i, int j, boolean bl) {
		throw new UnsupportedOperationException("Samplers are not supported on this platform.");
	}
}
