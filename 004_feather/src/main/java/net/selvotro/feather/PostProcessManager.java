/*
 * Builds fullscreen post-processing passes on a render graph. The raster runPass overloads make a
 * pass that reads an input texture and writes colour attachment 0. They bind a uniform set whose
 * Sampler0 is the input and draw a four-vertex quad. Pipelines are built lazily for each shader
 * path and cached by id. Quad vertices come from a LinearBufferPool that is reset on every
 * FrameRenderCallback.PRE, and close unregisters that callback.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_290;

@Singleton
public class PostProcessManager implements AutoCloseable {

    private static final VertexFormat BLIT_FORMAT = class_290.field_1585;
    /**
     * Keyed by shader path; an array map looks keys up linearly. No code in this class removes
     * entries.
     */
    private final Map<String, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap<>();

    private final LinearBufferPool tessellator = new LinearBufferPool();
    private final VertexBuilder bufferBuilder = new VertexBuilder();
    private final LayoutManager resources;
    private final Releasable resizeListener;

    @Inject
    public PostProcessManager(LayoutManager resources) {
        this.resources = resources;
        // register returns a Releasable, which is kept so that close can unregister clear.
        this.resizeListener = FrameRenderCallback.PRE.register(this::clear);
    }

    @Override
    public void close() {
        this.resizeListener.close();
    }

    public void clear() {
        this.tessellator.reset();
    }

    /**
     * Adds a compute pass that declares both the source and target textures as reads. The blit
     * runs only when the graph executes the pass; the builder is closed when the try block ends.
     */
    public void runPass(RenderGraphView graph, String passName, TextureBlit blit) {
        try (var passBuilder = graph.addComputePass(passName)) {
            passBuilder.readTexture(blit.sourceTexture);
            passBuilder.readTexture(blit.targetTexture);
            passBuilder.apply(encoder -> encoder.blit(blit));
        }
    }


    /**
     * Resolves the pipeline by id inside the shared overload, through getPipeline.
     */
    public void runPass(RenderGraphView graph, String passName, String pipeline, TextureHandle input, TextureHandle output, ProgramUniforms uniformsView, DrawCall draw) {
        try (var passBuilder = graph.addPass(passName)) {
            runPass(graph, passBuilder, pipeline, input, output, uniformsView, draw);
        }
    }

    public void runPass(RenderGraphView graph, String passName, RenderPipeline3 pipeline, TextureHandle input, TextureHandle output, ProgramUniforms uniformsView, DrawCall draw) {
        try (var passBuilder = graph.addPass(passName)) {
            runPass(graph, passBuilder, pipeline, input, output, uniformsView, draw);
        }
    }

    public void runPass(RenderGraphView graph, RasterRenderPassBuilder passBuilder, String pipeline, TextureHandle input, TextureHandle output, ProgramUniforms uniformsView, DrawCall draw) {
        this.runPass(graph, passBuilder, this.getPipeline(pipeline), input, output, uniformsView, draw);
    }

    /**
     * Colour attachment 0 is the output, cleared with draw.clearColor, and there is no depth
     * attachment. Sampler0 and its sampler state are set on the object returned by
     * uniformsView.clone(), not on uniformsView. The encoder lambda captures the pipeline and that
     * object and runs later, when the pass executes.
     */
    public void runPass(RenderGraphView graph, RasterRenderPassBuilder passBuilder, RenderPipeline3 pipeline, TextureHandle input, TextureHandle output, ProgramUniforms uniformsView, DrawCall draw) {


        passBuilder.setColorAttachment(0, output, draw.clearColor);
        passBuilder.setDepthAttachment(null, DepthLoadOp.none());

        passBuilder.readTexture(input);
        graph.resolve(output);

        var uniformHandles = uniformsView.clone();
        uniformHandles.setSamplerViewFor("Sampler0", input);
        uniformHandles.setSamplerStateFor("Sampler0", draw.samplerState);

        passBuilder.apply(encoder -> {
            encoder.setPipeline(pipeline);
            encoder.setProgramData(uniformHandles);
            this.drawFullscreenQuad(encoder, pipeline);
        });
    }

    /**
     * Allocates four vertices labelled blitFullscreen and writes the clip-space corners (-1,-1),
     * (1,-1), (1,1), (-1,1) with UVs (0,0), (1,0), (1,1), (0,1), so texture corners map onto
     * screen corners.
     */
    public void drawFullscreenQuad(DrawCommandEncoder encoder, RenderPipeline3 pipeline) {
        var builder = tessellator.allocate("blitFullscreen", pipeline, 4);

        bufferBuilder
                .position(false, -1.0F, -1.0F, 0.0F)
                .texture(0.0F, 0.0F)
                .writeTo(builder);


        bufferBuilder
                .position(false, 1.0F, -1.0F, 0.0F)
                .texture(1.0F, 0.0F)
                .writeTo(builder);

        bufferBuilder
                .position(false, 1.0F, 1.0F, 0.0F)
                .texture(1.0F, 1.0F)
                .writeTo(builder);

        bufferBuilder
                .position(false, -1.0F, 1.0F, 0.0F)
                .texture(0.0F, 1.0F)
                .writeTo(builder);

        encoder.drawBuffer(builder);
    }

    public ProgramUniforms createUniformSet(String id) {
        return ProgramUniforms.create(this.resources, this.getPipeline(id));
    }

    /**
     * Delegates to the deprecated getOrCreatePipeline; computeIfAbsent builds each id at most
     * once.
     */
    public RenderPipeline3 getPipeline(String id) {
        return this.getOrCreatePipeline(id);
    }

    @Deprecated
    public RenderPipeline3 getOrCreatePipeline(String id) {
        return this.pipelineCache.computeIfAbsent(id, this::buildPipeline);
    }

    /**
     * Every pipeline uses the fullscreen shader for the path, with blending and depth testing
     * disabled.
     */
    private RenderPipeline3 buildPipeline(String id) {
        var shader = FullscreenShaderBuilder.forPath(id).build();

        return new RenderPipeline3.Builder()
                .setShader(shader)
                .disableBlend()
                .disableDepthTest()
                .build();
    }
}
