/*
 * Adds fullscreen post-processing passes to a render graph. Each pass writes an output attachment,
 * samples an input attachment as Sampler0, and records a draw of a four-vertex quad spanning clip
 * space. Pipelines are built once per fragment shader name and cached. Quad vertex buffers come
 * from a pool that is reset on each FrameRenderCallback.preEvent, through a registration that
 * close removes.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_287;
import net.minecraft.class_290;

@Singleton
public class PostProcessPasses implements AutoCloseable {

  private static final VertexFormat blitVertexFormat = class_290.field_1585;

  /**
   * Keyed by fragment shader name; Object2ObjectArrayMap looks keys up linearly.
   */
  private final Map<String, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap<>();

  /**
   * Reset by clear on every FrameRenderCallback.preEvent, so buffers handed out in
   * drawFullscreenQuad last only until the next such event.
   */
  private final LinearBufferPool bufferAllocator = new LinearBufferPool();
  private final VertexData quadBuilder = new VertexData();
  private final LayoutManager layoutManager;
  private final VisitableCloseable clearHandle;

  @Inject
  public PostProcessPasses(
      LayoutManager layoutManager
  ) {
    this.layoutManager = layoutManager;
    this.clearHandle = FrameRenderCallback.preEvent.register(this::clear);
  }

  @Override
  public void close() {
    this.clearHandle.close();
  }

  public void clear() {
    this.bufferAllocator.reset();
  }

  public void addCustomPass(
      RenderGraphBuilder renderGraphBuilder, String name, BlitRequest info
  ) {
    try (PassBuilder builder = renderGraphBuilder.createPass(name)) {
      builder.onScreenChanged(info.srcTexture);
      builder.onScreenChanged(info.dstTexture);

      builder.onScreenEvent(cmdList -> {
        cmdList.setProgram(info);
      });
    }
  }

  public void addShaderPass(
      RenderGraphBuilder renderGraphBuilder,
      String name, String fragmentShader,
      TextureHandle inputAttachment, TextureHandle outputAttachment,
      ShaderProgramData programData,
      AttachmentConfig settings
  ) {
    // The pass builder is looked up by name and closed by try-with-resources once the pass is
    // configured.
    try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource(name)) {
      this.addShaderPassTo(renderGraphBuilder, passBuilder, fragmentShader, inputAttachment, outputAttachment, programData, settings);
    }
  }

  public void addPipelinePass(
      RenderGraphBuilder renderGraphBuilder,
      String name, RenderPipeline3 pipeline,
      TextureHandle inputAttachment, TextureHandle outputAttachment,
      ShaderProgramData programData,
      AttachmentConfig settings
  ) {
    try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource(name)) {
      this.addPipelinePassTo(renderGraphBuilder, passBuilder, pipeline, inputAttachment, outputAttachment, programData, settings);
    }
  }

  public void addShaderPassTo(
      RenderGraphBuilder renderGraphBuilder,
      RenderPassBuilder passBuilder, String fragmentShader,
      TextureHandle inputAttachment, TextureHandle outputAttachment,
      ShaderProgramData programData,
      AttachmentConfig settings
  ) {
    // Resolves the shader name to a cached pipeline, building it on first use.
    this.addPipelinePassTo(renderGraphBuilder, passBuilder, this.getPipeline(fragmentShader), inputAttachment, outputAttachment, programData, settings);
  }

  public void addPipelinePassTo(
      RenderGraphBuilder renderGraphBuilder,
      RenderPassBuilder passBuilder, RenderPipeline3 pipeline,
      TextureHandle inputAttachment, TextureHandle outputAttachment,
      ShaderProgramData programData,
      AttachmentConfig settings
  ) {
    // The output is color attachment 0 with the caller's load op, and the depth slot is left
    // empty.
    passBuilder.updateFrame(0, outputAttachment, settings.loadOp);
    passBuilder.updateLayer(null, DepthLoadOp.none());

    passBuilder.onScreenChanged(inputAttachment);
    renderGraphBuilder.describe(outputAttachment);

    // Sampler0 is bound to the input attachment with settings.filter on the result of
    // programData.copy(), not on programData itself.
    ShaderProgramData finalProgramData = programData.copy();
    finalProgramData.setTextureHandle("Sampler0", inputAttachment);
    finalProgramData.setTextureSampler("Sampler0", settings.filter);

    passBuilder.onScreenEvent(cmdList -> {
      cmdList.setShader(pipeline);
      cmdList.bindRenderState(finalProgramData);
      this.drawFullscreenQuad(cmdList, pipeline);
    });
  }

  public void drawFullscreenQuad(RenderBackend cmdList, RenderPipeline3 pipeline) {
    // Reserves four vertices under the label blitFullscreen from the per-frame pool.
    class_287 builder = this.bufferAllocator.allocate("blitFullscreen", pipeline, 4);

    // Corners go counter-clockwise from (-1,-1) to (-1,1) with UVs from 0 to 1, so the quad covers
    // the whole target; createPipeline disables culling, so winding order cannot drop it.
    this.quadBuilder.setPosition(-1.0f, -1.0f, 0.0f).setUv(0.0f, 0.0f).finishVertex(builder);
    this.quadBuilder.setPosition( 1.0f, -1.0f, 0.0f).setUv(1.0f, 0.0f).finishVertex(builder);
    this.quadBuilder.setPosition( 1.0f,  1.0f, 0.0f).setUv(1.0f, 1.0f).finishVertex(builder);
    this.quadBuilder.setPosition(-1.0f,  1.0f, 0.0f).setUv(0.0f, 1.0f).finishVertex(builder);

    cmdList.drawBuffer(builder);
  }

  public ShaderProgramData createProgramData(String fragmentShaderName) {
    return ShaderProgramData.create(this.layoutManager, this.getPipeline(fragmentShaderName));
  }

  public RenderPipeline3 getPipeline(String fragmentShaderName) {
    return this.getCachedPipeline(fragmentShaderName);
  }

  @Deprecated
  public RenderPipeline3 getCachedPipeline(String fragmentShaderName) {
    // computeIfAbsent builds a pipeline only on the first request for a name, and later calls
    // through either getter return that same instance.
    return this.pipelineCache.computeIfAbsent(fragmentShaderName, this::createPipeline);
  }

  private RenderPipeline3 createPipeline(String shaderName) {
    ShaderProgramKey desc = FullscreenShaderBuilder.create(shaderName).build();

    // Blending and culling are disabled and depth state reset, so the shader output overwrites the
    // target directly.
    return new RenderPipeline3.Builder()
        .setShader(desc)
        .disableBlending()
        .resetDepthState()
        .disableCulling()
        .build();
  }

}
