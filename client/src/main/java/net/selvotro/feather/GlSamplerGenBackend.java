/*
 * Sampler-name creation, chosen by GlCompatBridge separately from the sampler parameter backend.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public interface GlSamplerGenBackend {
    int createSampler();

    void createSamplers(IntBuffer samplers);
}
