/*
 * Creates a GL sampler object through the bridge's sampler-generation backend and immediately
 * writes the parameters that its TextureSamplers flags select, using the sampler backend. Binding
 * and unbinding look up the sampler backend on every call, so a BackendSwitcher change also
 * applies to existing samplers.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL33;

public final class GlSampler extends GlResource {
    private final TextureSamplers spec;

    public GlSampler(TextureSamplers spec) {
        // Deletion uses GL33 directly, whichever backend created the name.
        super(GlCompatBridge.getInstance().getSamplerGenBackend().createSampler(), GL33::glDeleteSamplers);
        this.spec = spec;

        this.applySpec();
    }

    public TextureSamplers getSpec() {
        return spec;
    }

    public void bind(int unit) {
        GlCompatBridge.getInstance().getSamplerBackend().bindSampler(unit, this.getHandle());
    }

    /**
     * Binding name 0 detaches any sampler from the unit, so the unit falls back to the bound
     * texture's own parameters.
     */
    public static void unbind(int unit) {
        GlCompatBridge.getInstance().getSamplerBackend().bindSampler(unit, 0);
    }

    private void applySpec() {
        // The constructor calls this method, so a null spec makes construction throw.
        if (spec == null) {
            throw new IllegalStateException("Sampler specification is not set.");
        }

        GlSamplerBackend backend = GlCompatBridge.getInstance().getSamplerBackend();

        // Each flag gates its own writes, and both filters share one flag. A parameter whose flag
        // is absent is not set here and keeps the sampler's existing value.
        if (spec.hasFlag(TextureSamplers.SamplerFlag.FILTERS_ENABLED)) {
            backend.parameteri(getHandle(), GL11.GL_TEXTURE_MIN_FILTER, spec.getMinFilter());
            backend.parameteri(getHandle(), GL11.GL_TEXTURE_MAG_FILTER, spec.getMagFilter());
        }
        if (spec.hasFlag(TextureSamplers.SamplerFlag.WRAP_S_ENABLED)) {
            backend.parameteri(getHandle(), GL11.GL_TEXTURE_WRAP_S, spec.getWrapS());
        }
        if (spec.hasFlag(TextureSamplers.SamplerFlag.WRAP_T_ENABLED)) {
            backend.parameteri(getHandle(), GL11.GL_TEXTURE_WRAP_T, spec.getWrapT());
        }
        if (spec.hasFlag(TextureSamplers.SamplerFlag.WRAP_R_ENABLED)) {
            backend.parameteri(getHandle(), GL12.GL_TEXTURE_WRAP_R, spec.getWrapR());
        }
        if (spec.hasFlag(TextureSamplers.SamplerFlag.CUBEMAP_SEAMLESS_ENABLED)) {
            backend.parameteri(getHandle(), GL32.GL_TEXTURE_CUBE_MAP_SEAMLESS, GL11.GL_TRUE);
        }
    }
}
