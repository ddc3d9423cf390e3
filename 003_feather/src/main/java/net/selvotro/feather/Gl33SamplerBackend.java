/*
 * Implements the sampler operations with core OpenGL 3.3 calls, each forwarding straight to the
 * matching GL33 function by sampler name.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL33;

public class Gl33SamplerBackend implements GlSamplerOps {

	@Override
	public boolean isAvailable() {
		// Returns true without a version check, so selecting this backend assumes a 3.3 context.
		return true;
	}

	@Override
	public int createSampler() {
		return GL33.glGenSamplers();
	}

	@Override
	public void createSamplers(IntBuffer buffers) {
		GL33.glGenSamplers(buffers);
	}

	@Override
	public void deleteSampler(int sampler) {
		GL33.glDeleteSamplers(sampler);
	}

	@Override
	public void deleteSamplers(IntBuffer samplers) {
		GL33.glDeleteSamplers(samplers);
	}

	@Override
	public void bindSampler(int unit, int sampler) {
		GL33.glBindSampler(unit, sampler);
	}

	@Override
	public void parameterf(int sampler, int pname, float value) {
		GL33.glSamplerParameterf(sampler, pname, value);
	}

	@Override
	public void parameteri(int sampler, int pname, int value) {
		GL33.glSamplerParameteri(sampler, pname, value);
	}

	@Override
	public void parameterBoolean(int sampler, int pname, boolean value) {
		// Samplers have no boolean parameter call, so the flag is sent through the integer setter
		// as GL_TRUE or GL_FALSE.
		if(value) {
			GL33.glSamplerParameteri(sampler, pname, GL11.GL_TRUE);
		} else {
			GL33.glSamplerParameteri(sampler, pname, GL11.GL_FALSE);
		}
	}
}
