/*
 * Declares sampler object operations. isAvailable lets callers check support, since GlCompatBridge
 * installs UnsupportedSamplerBackend when the version is below 33 and GL_ARB_sampler_objects is
 * absent.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public interface SamplerBackend {

    boolean isAvailable();

    int createSampler();

    void createSamplers(IntBuffer samplers);

    void deleteSampler(int sampler);

    void deleteSamplers(IntBuffer samplers);

    void bindSampler(int unit, int sampler);

    void setParameterFloat(int sampler, int pname, float param);

    void setParameterInt(int sampler, int pname, int param);

    void setParameterBoolean(int sampler, int pname, boolean param);

}
