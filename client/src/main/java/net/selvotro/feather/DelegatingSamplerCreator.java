/*
 * Supplies names for TextureNameBackend by creating samplers through the sampler backend that
 * GlCompatBridge returns on each call, so it throws whenever that backend throws.
 */
package net.selvotro.feather;

import java.nio.IntBuffer;

public class DelegatingSamplerCreator implements TextureNameBackend {

    @Override
    public int createTexture() {
        return GlCompatBridge.getInstance().getSamplerBackend().createSampler();
    }

    @Override
    public void createTextures(IntBuffer ids) {
        GlCompatBridge.getInstance().getSamplerBackend().createSamplers(ids);
    }
}
