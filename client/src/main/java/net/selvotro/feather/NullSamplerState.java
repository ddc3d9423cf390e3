/*
 * A do-nothing sampler backend as a single enum instance: every call is ignored and creating one
 * sampler returns 0, so nothing is ever allocated or bound.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public enum NullSamplerState implements GlSamplerBackend {

    INSTANCE;

    @Override
    public int createSamplers() {
        return 0;
    }

    @Override
    public void createSamplers(IntBuffer samplers) {
    }

    @Override
    public void deleteSamplers(int sampler) {
    }

    @Override
    public void deleteSamplers(IntBuffer samplers) {
    }

    @Override
    public void samplerParameter(int sampler, int parameterName, float parameterValue) {
    }

    @Override
    public void samplerParameter(int sampler, int parameterName, int parameterValue) {
    }

    @Override
    public void samplerParameter(int sampler, int parameterName, boolean parameterValue) {
    }

    @Override
    public void bindUnit(int samplerUnit, int sampler) {
    }
}
