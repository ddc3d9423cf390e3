/*
 * Applies a render state's uniforms, textures, light map and samplers in that fixed order while
 * its guard is off.
 */
package net.selvotro.feather;

public class RenderStateApplier {
    private final UniformState uniformState = new UniformState();
    private final TextureState textureState = new TextureState();
    private final LightMapState lightMapState = new LightMapState();
    private final SamplerStateApplier samplerState = new SamplerStateApplier();

    public void apply(RenderState s, UniformContext context) {
        try {
            RenderState.guard.set(s, false);
            this.uniformState.apply(s, context);
            this.textureState.apply(s);
            this.lightMapState.apply(s);
            this.samplerState.apply(s, context);
        } finally {
            RenderState.guard.set(s, true);
        }

    }
}
