/*
 * Builds the cloak render pipeline from the cloak shader and the MAIN vertex format. Depth is on,
 * blending is off and the depth bias is null.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class CloakPipeline {

    protected static final int SAMPLER_COUNT = 2;
    protected final RenderPipeline3 pipeline;

    public CloakPipeline(final @Nullable Consumer<RenderPipeline3.Builder> builderModifier) {
        final ShaderProgramKey shader = ShaderProgramKey.create(VertexFormats2.MAIN, "cosmetics/cloak.glsl");

        final RenderPipeline3.Builder builder = new RenderPipeline3.Builder()
                .setShader(shader)
                .enableDepth()
                .disableBlending()
                .setDepthBias(null);
        // The optional modifier runs after these defaults are set, so anything it sets overrides
        // them. A null modifier keeps the defaults.
        if (builderModifier != null) {
            builderModifier.accept(builder);
        }

        this.pipeline = builder.build();
    }

    public CloakPipeline() {
        this(null);
    }

}
