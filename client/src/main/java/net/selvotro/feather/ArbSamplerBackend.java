/*
 * Implements the sampler backend by forwarding each call straight to the matching
 * ARB_sampler_objects function. It keeps no state, so the integer names that the create methods
 * return are the same values that delete, parameter and bind calls expect.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.ARBSamplerObjects;

/**
 * OpenGL ARB Sampler Objects Implementation of abstraction layer
 */
@ApiStatus.Internal
public class ArbSamplerBackend implements GlSamplerBackend {

    @Override
    public int createSamplers() {
        return ARBSamplerObjects.glGenSamplers();
    }

    @Override
    public void createSamplers(IntBuffer samplers) {
        ARBSamplerObjects.glGenSamplers(samplers);
    }

    @Override
    public void deleteSamplers(int sampler) {
        ARBSamplerObjects.glDeleteSamplers(sampler);
    }

    @Override
    public void deleteSamplers(IntBuffer samplers) {
        ARBSamplerObjects.glDeleteSamplers(samplers);
    }

    @Override
    public void samplerParameter(int sampler, int parameterName, float parameterValue) {
        ARBSamplerObjects.glSamplerParameterf(sampler, parameterName, parameterValue);
    }

    @Override
    public void samplerParameter(int sampler, int parameterName, int parameterValue) {
        ARBSamplerObjects.glSamplerParameteri(sampler, parameterName, parameterValue);
    }

    @Override
    public void samplerParameter(int sampler, int parameterName, boolean parameterValue) {
        // Samplers have no boolean setter, so true goes through the integer form as 1 and false as
        // 0.
        ARBSamplerObjects.glSamplerParameteri(sampler, parameterName, parameterValue ? 1 : 0);
    }

    @Override
    public void bindUnit(int samplerUnit, int sampler) {
        // The unit comes first and the sampler second, which is the argument order of
        // glBindSampler.
        ARBSamplerObjects.glBindSampler(samplerUnit, sampler);
    }
}
