/*
 * Implements the sampler operations as direct calls into LWJGL's ARB_sampler_objects entry points.
 * Each call takes the sampler name itself, so nothing is bound or restored.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.lwjgl.opengl.ARBSamplerObjects;
import org.lwjgl.opengl.GL11;

public class ArbSamplerBackend implements GlSamplerOps {

	@Override
	public boolean isAvailable() {
		// Returns true without any capability query, so choosing this backend assumes the ARB
		// extension is present.
		return true;
	}

	@Override
	public int createSampler() {
		return ARBSamplerObjects.glGenSamplers();
	}

	@Override
	public void createSamplers(IntBuffer buffers) {
		ARBSamplerObjects.glGenSamplers(buffers);
	}

	@Override
	public void deleteSampler(int sampler) {
		ARBSamplerObjects.glDeleteSamplers(sampler);
	}

	@Override
	public void deleteSamplers(IntBuffer samplers) {
		ARBSamplerObjects.glDeleteSamplers(samplers);
	}

	@Override
	public void bindSampler(int unit, int sampler) {
		ARBSamplerObjects.glBindSampler(unit, sampler);
	}

	@Override
	public void parameterf(int sampler, int pname, float value) {
		ARBSamplerObjects.glSamplerParameterf(sampler, pname, value);
	}

	@Override
	public void parameteri(int sampler, int pname, int value) {
		ARBSamplerObjects.glSamplerParameteri(sampler, pname, value);
	}

	@Override
	public void parameterBoolean(int sampler, int pname, boolean value) {
		// glSamplerParameter has no boolean form, so the flag goes through the integer setter as
		// GL_TRUE or GL_FALSE.
		if(value) {
			ARBSamplerObjects.glSamplerParameteri(sampler, pname, GL11.GL_TRUE);
		} else {
			ARBSamplerObjects.glSamplerParameteri(sampler, pname, GL11.GL_FALSE);
		}
	}
}
