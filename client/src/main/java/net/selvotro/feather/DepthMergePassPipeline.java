/*
 * Render-graph pass that draws one fullscreen quad through the depth merge shader and writes into
 * the output color and depth targets. The shader samples an input color, an input depth and a
 * comparison depth. The pipeline and its uniform template are built once in the constructor. Each
 * build call checks the Data handles, registers the pass's targets and sampled textures, and hands
 * over a draw callback. The quad's vertex storage comes from a pool that close resets.
 */
package net.selvotro.feather;

import java.util.function.BooleanSupplier;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.minecraft.class_287;

import org.jetbrains.annotations.Nullable;

public class DepthMergePassPipeline extends RenderPass2<DepthMergePassPipeline.Data> {
    private static final String SHADER_LOCATION = "effects/depth_merge.glsl";
    private static final FeatherAssert logger = Assertions.forName("DepthMergePassPipeline");

    private final RenderPipeline3 pipeline;
    private final ShaderProgramData renderPass;

    private final LinearBufferPool quadBuffer = new LinearBufferPool();
    private final VertexData quadBuilder = new VertexData();

    public DepthMergePassPipeline(LayoutManager shaderLayoutManager) {
        // With blending disabled, the shader's output replaces the color target instead of mixing
        // with it.
        pipeline = new RenderPipeline3.Builder()
                .setShader(FullscreenShaderBuilder.create(SHADER_LOCATION).build())
                .disableBlending()
                // The quad writes the merged depth wherever it lands.
                .setDepthState(DepthState.ALWAYS_WRITE)
                .build();

        renderPass = ShaderProgramData.create(shaderLayoutManager, pipeline);
    }

    @Override
    public void build(RenderGraphBuilder renderGraph, DepthMergePassPipeline.Data data) {
        // If any of these four handles is missing, the failure is reported through logger.fail and
        // the method returns without registering the pass.
        if (data.inputColor == null ||
                data.inputDepth == null ||
                data.outputColor == null ||
                data.outputDepth == null) {
            logger.fail("required texture handles are null");
            return;
        }

        // Fall back to the context's depth attachment when no comparison depth is given
        TextureHandle initialSceneDepth = (data.comparisonDepth != null) ?
                data.comparisonDepth :
                renderGraph.getDefaultPass().getDarkTheme();

        if (initialSceneDepth == null) {
            logger.fail("getDepthAttachment() returned null");
            return;
        }

        // try-with-resources closes the builder once the callback is registered; the drawing code
        // is handed over as a callback instead of being run here.
        try (RenderPassBuilder pass = renderGraph.findResource("Depth Merge")) {
            pass.updateFrame(0, data.outputColor, ColorLoadOp.getNone());
            pass.updateLayer(data.outputDepth, DepthLoadOp.none());

            // All three sampled textures are declared on the pass, including the fallback depth,
            // so the graph is told about every texture the shader reads.
            pass.onScreenChanged(data.inputColor);
            pass.onScreenChanged(data.inputDepth);
            pass.onScreenChanged(initialSceneDepth);

            // Copying per build keeps this build's texture bindings out of the shared template.
            ShaderProgramData newUniforms = renderPass.copy();

            newUniforms.setTextureHandle("Sampler0", data.inputColor);
            newUniforms.setTextureSampler("Sampler0", SamplerDesc.NEAREST_CLAMP);

            newUniforms.setTextureHandle("CopycatDepth", data.inputDepth);
            newUniforms.setTextureSampler("CopycatDepth", SamplerDesc.NEAREST_CLAMP);

            newUniforms.setTextureHandle("IrisDepth", initialSceneDepth);
            newUniforms.setTextureSampler("IrisDepth", SamplerDesc.NEAREST_CLAMP);

            pass.onScreenEvent(drawer -> {
                // shouldExecute is checked when the callback runs, not when the pass is built, so
                // a built pass can still draw nothing. A null supplier means it always draws.
                if (data.shouldExecute != null && !data.shouldExecute.getAsBoolean()) {
                    return;
                }

                drawer.setShader(pipeline);
                drawer.bindRenderState(newUniforms);

                // The four vertices span clip space from -1 to 1 in x and y with UVs from 0 to 1,
                // so corner (-1,-1) samples UV (0,0) and the quad covers the whole target.
                class_287 quad = quadBuffer.allocate("depthMerge", pipeline, 4);
                quadBuilder.setPosition(-1.0F, -1.0F, 0.0F).setUv(0.0F, 0.0F).finishVertex(quad);
                quadBuilder.setPosition(1.0F, -1.0F, 0.0F).setUv(1.0F, 0.0F).finishVertex(quad);
                quadBuilder.setPosition(1.0F, 1.0F, 0.0F).setUv(1.0F, 1.0F).finishVertex(quad);
                quadBuilder.setPosition(-1.0F, 1.0F, 0.0F).setUv(0.0F, 1.0F).finishVertex(quad);
                drawer.drawBuffer(quad);
            });
        }
    }

    /**
     * Only the quad pool is reset; the pipeline and the uniform template stay as built.
     */
    public void close() {
        quadBuffer.reset();
    }

    /**
     * Lombok generates a constructor that takes all six final fields in declaration order,
     * including the two nullable ones, plus getters, equals, hashCode and toString.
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
