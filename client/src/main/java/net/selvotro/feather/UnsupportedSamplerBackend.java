/*
 * Reports sampler objects as unavailable: isAvailable returns false and every other method throws
 * UnsupportedOperationException with the same message. Code that skips the isAvailable check gets
 * an exception rather than a GL call, and DelegatingSamplerCreator would throw as well whenever
 * GlCompatBridge returns this backend.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public class UnsupportedSamplerBackend implements SamplerBackend {

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int createSampler() {
        // Throws rather than returning 0, so a missing feature cannot pass as sampler name 0,
        // which OpenGL reads as no sampler.
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }

    @Override
    public void createSamplers(IntBuffer ids) {
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }

    @Override
    public void deleteSampler(int id) {
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }

    @Override
    public void deleteSamplers(IntBuffer ids) {
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }

    @Override
    public void bindSampler(int unit, int id) {
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }

    @Override
    public void setParameterFloat(int id, int parameter, float value) {
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }

    @Override
    public void setParameterInt(int id, int parameter, int value) {
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }

    @Override
    public void setParameterBoolean(int id, int parameter, boolean value) {
        throw new UnsupportedOperationException("Samplers are not supported on this platform.");
    }
}
