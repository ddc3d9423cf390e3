package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_290;

/**
 * Thumbnail post-processing effect.
 *
 * <p>Runs a threshold pass through the blur pipeline and then a combine pass
 * onto the output framebuffer.</p>
 */
public class ThumbnailEffect extends DualBlurPipeline {

    private static final VertexFormat VERTEX_FORMAT = class_290.field_1585;

    private final Pipeline combinePass;
    private final Pipeline thresholdPass;

    /**
     * Creates a new ThumbnailEffect pipeline.
     *
     * @param resizePolicy The resize policy for framebuffer scaling
     */
    public ThumbnailEffect(EffectPipeline.ResizePolicy resizePolicy) {
        super(resizePolicy);

        ShaderProgramKey combineShader = ShaderProgramKey.create(VERTEX_FORMAT, "thumbnail/combine.glsl");
        ShaderProgramKey thresholdShader = ShaderProgramKey.create(VERTEX_FORMAT, "thumbnail/threshold.glsl");

        RenderPipeline3.Builder ALPHA_RENDER_PIPELINE = new RenderPipeline3.Builder()
                .enableAlphaBlending()
                .resetDepthState();

        this.combinePass = new Pipeline("combine", ALPHA_RENDER_PIPELINE.setShader(combineShader));
        this.thresholdPass = new Pipeline("threshold", ALPHA_RENDER_PIPELINE.setShader(thresholdShader));

        // Cleared to fully transparent black, so areas the passes leave undrawn stay transparent
        // under alpha blending.
        this.setClearColor(0, 0, 0, 0);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * Renders the thumbnail effect to the target framebuffer.
     *
     * @param output The output framebuffer to render to
     */
    public void render(FramebufferHandle output) {
        // Clears the intermediate framebuffers first so the previous frame's results do not feed
        // into this threshold pass.
        super.clearFramebuffers();
        super.blur(output, 4, thresholdPass);

        super.runBlurPasses();

        // The combine shader reads the original output image as Sampler1. This binding must be set
        // before blitTo draws the pass.
        combinePass.getState().setSampler("Sampler1", output.getColorTextureId());
        super.blitTo(output, combinePass);
    }
}
