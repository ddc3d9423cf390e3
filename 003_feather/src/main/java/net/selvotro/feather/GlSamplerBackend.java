package net.selvotro.feather;

import java.nio.IntBuffer;

/**
 * GlCompatBridge picks a core, ARB or no-op implementation based on GL version and extensions.
 */
public interface GlSamplerBackend {
    /**
     * Check if this backend is available.
     */
    boolean isAvailable();

    int createSampler();

    void createSamplers(IntBuffer samplers);

    void deleteSampler(int sampler);

    void deleteSamplers(IntBuffer samplers);

    /**
     * Bind a sampler object to a texture unit.
     */
    void bindSampler(int unit, int sampler);

    /**
     * Set a floating-point parameter on a sampler.
     * @param sampler sampler object id
     * @param pname parameter name (GL_TEXTURE_*)
     * @param param parameter value
     */
    void parameterf(int sampler, int pname, float param);

    /**
     * Set an integer parameter on a sampler.
     * @param sampler sampler object id
     * @param pname parameter name (GL_TEXTURE_*)
     * @param param parameter value
     */
    void parameteri(int sampler, int pname, int param);

    /**
     * Set a boolean parameter on a sampler.
     */
    void parameterBoolean(int sampler, int pname, boolean param);
}
