/*
 * Adds one render-graph pass that draws the copycat color texture into the default pass's output.
 * The shader gets two depth inputs: the copycat depth texture and a target depth texture. The
 * constructor derives one depth-enabled, back-culling pipeline and a program-data template from
 * it. Each build call checks its inputs, picks the target depth, copies the template, binds both
 * depths by name with nearest-clamp sampling, and hands everything to PostProcessPasses. Any
 * missing input logs a failure and adds no pipeline pass.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Blits the copycat color texture onto the scene, using the copycat depth texture
 * and the target depth texture for depth comparison.
 */
public class CopycatBlitRenderPass extends RenderPass2<CopycatBlitRenderPass.Data2> {

    private static final String BLIT_SHADER_PATH = "effects/blit_copycat.glsl";

    /**
     * Used only for the early exits in build(), each of which returns without adding a pipeline
     * pass.
     */
    private static final FeatherAssert LOGGER = Assertions.forName("CopycatBlitRenderPassPipeline");

    private final PostProcessPasses postEffectUtil;
    private final RenderPipeline3 shader;
    /**
     * Holds no per-frame textures itself: each build binds textures on copy() of it, never on this
     * template.
     */
    private final ShaderProgramData programBinder;

    public CopycatBlitRenderPass(PostProcessPasses postEffectUtil, LayoutManager layoutManager) {
        this.postEffectUtil = postEffectUtil;
        // The pipeline is built once here, and this same instance goes to ShaderProgramData.create
        // and to every addPipelinePassTo call.
        this.shader = postEffectUtil.getPipeline(BLIT_SHADER_PATH).toBuilder()
                .enableDepth()
                .setCullMode(CullMode.BACK)
                .build();
        this.programBinder = ShaderProgramData.create(layoutManager, this.shader);

    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, Data2 data) {
        TextureHandle copycatColorTexture = data.copycatColorTexture;
        TextureHandle copycatDepthTexture = data.copycatDepthTexture;

        // Only the copycat color and depth handles are required. The copied depth handle may be
        // null and has a fallback below.
        if (copycatColorTexture == null || copycatDepthTexture == null) {
            LOGGER.fail("required texture handles are null");
            return;
        }

        // The try-with-resources closes the pass builder on every path, including the early
        // returns inside.
        try (var passBuilder = renderGraphBuilder.findResource("Copycat Blit")) {

            passBuilder.onScreenChanged(copycatDepthTexture);

            // Example: with copiedDepthTexture null, the default pass's getDarkTheme() handle is
            // used. With it set, the default pass is not consulted for depth.
            TextureHandle depthTexture = data.copiedDepthTexture == null
                    ? renderGraphBuilder.getDefaultPass().getDarkTheme()
                    : data.copiedDepthTexture;

            // Reached only when copiedDepthTexture is null and getDarkTheme() also returns null.
            if (depthTexture == null) {
                LOGGER.fail("depth texture is null - no copiedDepthTexture and context has no depth attachment");
                return;
            }

            // The chosen target depth is registered with the pass builder the same way as the
            // copycat depth above.
            passBuilder.onScreenChanged(depthTexture);

            TextureHandle outputColor = renderGraphBuilder.getDefaultPass().getLightTheme();
            if (outputColor == null) {
                LOGGER.fail("output color attachment is null");
                return;
            }

            // Bindings for this pass go into a fresh copy, so they are not left on the shared
            // template.
            var programData = programBinder.copy();
            // Textures and samplers are keyed by the names "CopycatDepth" and "TargetDepth". Each
            // handle registered with the pass builder above is bound here under its own name.
            programData.setTextureHandle("CopycatDepth", copycatDepthTexture);
            programData.setTextureSampler("CopycatDepth", SamplerDesc.NEAREST_CLAMP);
            programData.setTextureHandle("TargetDepth", depthTexture);
            programData.setTextureSampler("TargetDepth", SamplerDesc.NEAREST_CLAMP);

            // The copycat color is the input and outputColor is the target. The AttachmentConfig
            // uses ColorLoadOp.getNone() with nearest-clamp sampling.
            postEffectUtil.addPipelinePassTo(renderGraphBuilder, passBuilder,
                    this.shader,
                    copycatColorTexture,
                    outputColor,
                    programData,
                    new AttachmentConfig(ColorLoadOp.getNone(), SamplerDesc.NEAREST_CLAMP));
        }
    }

    /**
     * Immutable input holder for build(). equals and hashCode compare all three handles and treat
     * two nulls as equal.
     */
    public static final class Data2 {
        final TextureHandle copycatColorTexture;
        final TextureHandle copycatDepthTexture;
        @Nullable
        final TextureHandle copiedDepthTexture;

        public Data2(TextureHandle copycatColorTexture, TextureHandle copycatDepthTexture, @Nullable TextureHandle copiedDepthTexture) {
            this.copycatColorTexture = copycatColorTexture;
            this.copycatDepthTexture = copycatDepthTexture;
            this.copiedDepthTexture = copiedDepthTexture;
        }

        public TextureHandle getCopycatColorTexture() {
            return this.copycatColorTexture;
        }

        public TextureHandle getCopycatDepthTexture() {
            return this.copycatDepthTexture;
        }

        @Nullable
        public TextureHandle getCopiedDepthTexture() {
            return this.copiedDepthTexture;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this)
                return true;
            if (!(o instanceof Data2))
                return false;
            final Data2 other = (Data2) o;
            final Object this$copycatColorTexture = this.getCopycatColorTexture();
            final Object other$copycatColorTexture = other.getCopycatColorTexture();
            if (this$copycatColorTexture == null ? other$copycatColorTexture != null : !this$copycatColorTexture.equals(other$copycatColorTexture))
                return false;
            final Object this$copycatDepthTexture = this.getCopycatDepthTexture();
            final Object other$copycatDepthTexture = other.getCopycatDepthTexture();
            if (this$copycatDepthTexture == null ? other$copycatDepthTexture != null : !this$copycatDepthTexture.equals(other$copycatDepthTexture))
                return false;
            final Object this$copiedDepthTexture = this.getCopiedDepthTexture();
            final Object other$copiedDepthTexture = other.getCopiedDepthTexture();
            if (this$copiedDepthTexture == null ? other$copiedDepthTexture != null : !this$copiedDepthTexture.equals(other$copiedDepthTexture))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Seed 1 and multiplier 59, with 43 for each null handle. Example: all three null
            // gives ((1*59+43)*59+43)*59+43 = 357642.
            final int PRIME = 59;
            int result = 1;
            final Object $copycatColorTexture = this.getCopycatColorTexture();
            result = result * PRIME + ($copycatColorTexture == null ? 43 : $copycatColorTexture.hashCode());
            final Object $copycatDepthTexture = this.getCopycatDepthTexture();
            result = result * PRIME + ($copycatDepthTexture == null ? 43 : $copycatDepthTexture.hashCode());
            final Object $copiedDepthTexture = this.getCopiedDepthTexture();
            result = result * PRIME + ($copiedDepthTexture == null ? 43 : $copiedDepthTexture.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "CopycatBlitRenderPassPipeline.Data(copycatColorTexture=" + this.getCopycatColorTexture() + ", copycatDepthTexture="
                    + this.getCopycatDepthTexture() + ", copiedDepthTexture=" + this.getCopiedDepthTexture() + ")";
        }
    }
}
