/*
 * Wraps a GL sampler object. The constructor pushes the SamplerDescriptor into GL right away
 * through the sampler backend. Only parameter groups whose flag is set are written; the others
 * keep whatever values the sampler already has. The spec is kept for getSpec and is not reapplied
 * after construction.
 */
package net.selvotro.feather;

public final class GlSampler extends GlResource {
    private final SamplerDescriptor samplerSpec;

    public GlSampler(CreateInfo createInfo, SamplerDescriptor samplerSpec) {
        super(createInfo);
        this.samplerSpec = samplerSpec;
        // Runs after super(), so the id is already usable. A null spec makes construction fail
        // with IllegalStateException.
        this.applySpec();
    }

    public SamplerDescriptor getSpec() {
        return this.samplerSpec;
    }

    public void bindUnit(int unit) {
        GlCompatBridge.getInstance().getSamplerBackend().bindSampler(unit, this.requireId());
    }

    public static void unbindUnit(int unit) {
        // Id 0 clears whatever sampler is bound to the unit, not just this one.
        GlCompatBridge.getInstance().getSamplerBackend().bindSampler(unit, 0);
    }

    private void applySpec() {
        if (this.samplerSpec == null) {
            throw new IllegalStateException("Sampler specification is not set.");
        } else {
            SamplerBackend backend = GlCompatBridge.getInstance().getSamplerBackend();
            // The min and mag filters are controlled by one flag and are always written together.
            if (this.samplerSpec.hasFlag(SamplerDescriptor.SamplerFlag.FILTERS_ENABLED)) {
                backend.setParameterInt(this.requireId(), 10241, this.samplerSpec.getMinFilter());
                backend.setParameterInt(this.requireId(), 10240, this.samplerSpec.getMagFilter());
            }

            if (this.samplerSpec.hasFlag(SamplerDescriptor.SamplerFlag.WRAP_S_ENABLED)) {
                backend.setParameterInt(this.requireId(), 10242, this.samplerSpec.getWrapS());
            }

            if (this.samplerSpec.hasFlag(SamplerDescriptor.SamplerFlag.WRAP_T_ENABLED)) {
                backend.setParameterInt(this.requireId(), 10243, this.samplerSpec.getWrapT());
            }

            // The R wrap has its own flag, so it can stay unset for samplers that only use S and
            // T.
            if (this.samplerSpec.hasFlag(SamplerDescriptor.SamplerFlag.WRAP_R_ENABLED)) {
                backend.setParameterInt(this.requireId(), 32882, this.samplerSpec.getWrapR());
            }

            if (this.samplerSpec.hasFlag(SamplerDescriptor.SamplerFlag.LOD_ENABLED)) {
                // One flag covers all three float values: min LOD, max LOD and LOD bias.
                backend.setParameterFloat(this.requireId(), 33082, this.samplerSpec.getMinLod());
                backend.setParameterFloat(this.requireId(), 33083, this.samplerSpec.getMaxLod());
                backend.setParameterFloat(this.requireId(), 34049, this.samplerSpec.getLodBias());
            }

        }
    }

    @Override
    public String toString() {
        // The id is read only while isValid() is true; otherwise the text "none" is printed.
        return "GlSampler{name='" + this.getName() + "', id=" + (this.isValid() ? String.valueOf(this.requireId()) : "none") + ", valid=" + this.isValid() + "}";
    }
}
