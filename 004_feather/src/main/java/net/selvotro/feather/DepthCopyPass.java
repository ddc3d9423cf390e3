package net.selvotro.feather;

import java.util.function.BooleanSupplier;

import lombok.Data;
import lombok.experimental.Accessors;

import org.jetbrains.annotations.Nullable;

/**
 * Depth Copy Pass Pipeline.
 *
 * <p>Copies depth from a source texture into a destination depth attachment by drawing a
 * fullscreen quad that samples the source depth, with color writes disabled.</p>
 */
public class DepthCopyPass extends RenderPass<DepthCopyPass.DepthCopyData> {
    private static final String SHADER_PATH = "effects/depth_copy.glsl";
    private static final NamedPreconditions LOG = Assertions.assertThat("DepthCopyPassPipeline");
    private final RenderPipeline3 shader;
    private final ProgramUniforms shaderInstance;
    private final LinearBufferPool quadBuffer = new LinearBufferPool();
    private final VertexBuilder quadBuilder = new VertexBuilder();

    public DepthCopyPass(ShaderLayoutManager layoutManager) {
            // Color writes are masked off and depth always passes, so every covered fragment
            // overwrites the destination depth.
            this.shader = new RenderPipeline3.RenderPipelineBuilder()
                    .setShader(FullscreenShaderBuilder.forPath(SHADER_PATH).build())
                    .disableBlend()
                    .setColorWriteMask(false, false, false, false)
                    .setDepthState(DepthState.ALWAYS_PASS)
                    .build();

            // Serves as a template. render() clones it so that each pass gets its own sampler
            // binding.
            this.shaderInstance = ProgramUniforms.create(layoutManager, this.shader);
    }

    @Override
    public void render(RenderGraphView graph, DepthCopyData data) {
        if (data.dummyColor == null) {
            // The pass needs a color attachment even though nothing is written to it, so it is
            // skipped without one.
            LOG.log("dummyColor is required for FBO completeness");
            return;
        }

        // A null source or destination falls back to the context's depth attachment. If both are
        // null, both resolve to the same attachment.
        TextureHandle srcDepth = data.srcDepth != null ? data.srcDepth : graph.getContext().getDepthAttachment();
        TextureHandle dstDepth = data.dstDepth != null ? data.dstDepth : graph.getContext().getDepthAttachment();

        if (srcDepth == null || dstDepth == null) {
            LOG.log("getDepthAttachment() returned null");
            return;
        }

        // Create raster pass
        try (RasterRenderPassBuilder pass = graph.addPass(data.passName)) {
            // Dummy color (won't be written due to colorMask)
            pass.setColorAttachment(0, data.dummyColor, OptionalVector4.empty());

            // Destination depth (writable)
            pass.setDepthAttachment(dstDepth, OptionalFloat.empty());

            // Source depth (read)
            pass.setDepthInput(srcDepth);

            // Setup shader instance with texture binding
            ProgramUniforms uniforms = shaderInstance.clone();
            // Set on the clone, so passes with different sources do not overwrite each other's
            // binding.
            uniforms.setSamplerViewFor("SourceDepth", srcDepth);
            // Nearest sampling copies depth texels exactly instead of blending neighbouring
            // depths.
            uniforms.setSamplerStateFor("SourceDepth", SamplerDescriptor.NEAREST_CLAMP_TO_EDGE);

            // Scene producer - draw fullscreen quad
            pass.setSceneProducer(sceneContext -> {
                // Evaluated when the scene is produced, not when render() is called. A null
                // supplier always draws.
                boolean shouldExecute = data.shouldExecute == null || data.shouldExecute.getAsBoolean();
                if (!shouldExecute) {
                    return;
                }

                // Bind shader instance first
                sceneContext.bindPipeline(this.shader);
                sceneContext.bindUniforms(uniforms);

                // Build NDC space quad buffer
                LinearBufferBuilder j = quadBuffer.allocate("depthCopy", this.shader, 4);

                // NDC space quad with UVs for sampling
                quadBuilder.positionWorld(false, -1.0f, -1.0f, 0.0f).uv(0.0f, 0.0f).end(j); // Bottom-left
                // Four vertices, matching the allocation count of 4, cover NDC -1..1 in
                // counter-clockwise order, with UVs 0..1 mapped to the same corners.
                quadBuilder.positionWorld(false, 1.0f, -1.0f, 0.0f).uv(1.0f, 0.0f).end(j);  // Bottom-right
                quadBuilder.positionWorld(false, 1.0f, 1.0f, 0.0f).uv(1.0f, 1.0f).end(j);  // Top-right
                quadBuilder.positionWorld(false, -1.0f, 1.0f, 0.0f).uv(0.0f, 1.0f).end(j); // Top-left

                // Draw fullscreen quad
                sceneContext.draw(j);
            });
        }
    }

    /**
     * Resets the pool that the scene producer allocates quad buffers from.
     */
    public void close() {
        quadBuffer.reset();
    }

    /**
     * Data for the depth copy pass.
     */
    @Data
    @Accessors(fluent = true)
    public static final class DepthCopyData {
        /**
         * Used as the name of the pass added to the graph.
         */
        final String passName;
        /** Source depth to copy from (null uses the context's depth attachment) */
        @Nullable final TextureHandle srcDepth;
        /** Destination depth to copy to (null uses the context's depth attachment) */
        @Nullable final TextureHandle dstDepth;
        /** Dummy color target (won't be written due to colorMask) */
        final TextureHandle dummyColor;
        /** Optional condition for execution (null = always execute) */
        @Nullable final BooleanSupplier shouldExecute;

        public DepthCopyData(String passName, @Nullable TextureHandle srcDepth, @Nullable TextureHandle dstDepth, TextureHandle dummyColor, @Nullable BooleanSupplier shouldExecute) {
            this.passName = passName;
            this.srcDepth = srcDepth;
            this.dstDepth = dstDepth;
            this.dummyColor = dummyColor;
            this.shouldExecute = shouldExecute;
        }

        @Override
        public String toString() {
            // Uses the DepthCopyPassPipeline name, the same one the logger uses.
            return "DepthCopyPassPipeline.Data(passName=" + passName() + ", srcDepth=" + srcDepth() + ", dstDepth=" + dstDepth()
                    + ", dummyColor=" + dummyColor() + ", shouldExecute=" + shouldExecute() + ")";
        }
    }
}
