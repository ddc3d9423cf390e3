package net.selvotro.feather;

import java.util.function.BooleanSupplier;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.jetbrains.annotations.Nullable;

/**
 * Draws one fullscreen quad, without blending, into the output colour and depth targets. It
 * samples the input colour, the input depth and a scene depth.
 */
public class DepthMergePassPipeline extends RenderPass<DepthMergePassPipeline.Data> {
    private static final String SHADER_LOCATION = "effects/depth_merge.glsl";
    private static final NamedPreconditions logger = Assertions.assertThat("DepthMergePassPipeline");

    private final RenderPipeline3 pipeline;
    private final ProgramUniforms renderPass;

    private final LinearBufferPool quadBuffer = new LinearBufferPool();
    private final VertexBuilder quadBuilder = new VertexBuilder();

    public DepthMergePassPipeline(LayoutManager shaderLayoutManager) {
        pipeline = new RenderPipeline3.Builder()
                .setShader(FullscreenShaderBuilder.forPath(SHADER_LOCATION).build())
                .disableBlend()
                .setDepthState(DepthStates.FULLSCREEN_PASS)
                .build();

        renderPass = ProgramUniforms.create(shaderLayoutManager, pipeline);
    }

    @Override
    public void render(RenderGraphView renderGraph, DepthMergePassPipeline.Data data) {
        // All four handles are required. If one is missing, it is logged and no pass is added to
        // the graph.
        if (data.inputColor == null ||
                data.inputDepth == null ||
                data.outputColor == null ||
                data.outputDepth == null) {
            logger.log("required texture handles are null");
            return;
        }

        // Fall back to the context's depth attachment when no comparison depth is given
        TextureHandle initialSceneDepth = (data.comparisonDepth != null) ?
                data.comparisonDepth :
                renderGraph.getContext().getDepthAttachment();

        // The explicit comparison depth and the fallback can both be absent; then nothing is
        // rendered.
        if (initialSceneDepth == null) {
            logger.log("getDepthAttachment() returned null");
            return;
        }

        try (RasterRenderPassBuilder pass = renderGraph.addPass("Depth Merge")) {
            pass.setColorAttachment(0, data.outputColor, OptionalVector4.empty());
            pass.setDepthAttachment(data.outputDepth, OptionalFloat.empty());

            // The scene depth is declared as an input alongside the two sampled inputs, so all
            // three reads are known to the graph.
            pass.addInput(data.inputColor);
            pass.addInput(data.inputDepth);
            pass.addInput(initialSceneDepth);

            // Cloned per call so this frame's sampler bindings do not alter the shared template
            // captured by other queued passes.
            ProgramUniforms newUniforms = renderPass.clone();

            newUniforms.setSamplerViewFor("Sampler0", data.inputColor);
            newUniforms.setSamplerStateFor("Sampler0", SamplerDescriptor.NEAREST_CLAMP_TO_EDGE);

            newUniforms.setSamplerViewFor("CopycatDepth", data.inputDepth);
            newUniforms.setSamplerStateFor("CopycatDepth", SamplerDescriptor.NEAREST_CLAMP_TO_EDGE);

            newUniforms.setSamplerViewFor("IrisDepth", initialSceneDepth);
            newUniforms.setSamplerStateFor("IrisDepth", SamplerDescriptor.NEAREST_CLAMP_TO_EDGE);

            pass.apply(drawer -> {
                // Evaluated when the pass executes, not when it is recorded. A null supplier means
                // the quad is always drawn.
                if (data.shouldExecute != null && !data.shouldExecute.getAsBoolean()) {
                    return;
                }

                drawer.setPipeline(pipeline);
                drawer.setUniforms(newUniforms);

                // Four vertices spanning clip space from -1 to 1, with UV 0 to 1 and (0,0) at the
                // (-1,-1) corner.
                LinearBufferBuilder quad = quadBuffer.allocate("depthMerge", pipeline, 4);
                quadBuilder.position(false, -1.0F, -1.0F, 0.0F).texture(0.0F, 0.0F).end(quad);
                quadBuilder.position(false, 1.0F, -1.0F, 0.0F).texture(1.0F, 0.0F).end(quad);
                quadBuilder.position(false, 1.0F, 1.0F, 0.0F).texture(1.0F, 1.0F).end(quad);
                quadBuilder.position(false, -1.0F, 1.0F, 0.0F).texture(0.0F, 1.0F).end(quad);
                drawer.draw(quad);
            });
        }
    }

    public void close() {
        // Only resets the quad buffer pool; the pipeline and uniforms are kept.
        quadBuffer.reset();
    }

    /**
     * comparisonDepth and shouldExecute may be null. The other four handles must be set for render
     * to draw anything.
     */
    @EqualsAndHashCode
    @ToString
    @Getter
    @RequiredArgsConstructor
    public static final class Data {
        final TextureHandle inputColor;
        final TextureHandle inputDepth;
        final TextureHandle outputColor;
        final TextureHandle outputDepth;

        @Nullable
        final TextureHandle comparisonDepth;
        @Nullable
        final BooleanSupplier shouldExecute;
    }
}
