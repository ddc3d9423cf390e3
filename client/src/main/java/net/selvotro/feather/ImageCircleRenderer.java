package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;

/**
 * Draws filled or hollow circular arcs as a textured triangle strip. The brush's texture region is
 * mapped onto the circle's bounding square.
 */
public class ImageCircleRenderer {
  private final ShaderProgramData programData;
  private final Map<RenderState, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap<>();

  public ImageCircleRenderer(LayoutManager layoutManager) {
    ShaderProgramKey supportedShaderDesc = SurfaceRenderTypes.getTexturedSurface();
    this.programData = new ShaderProgramData(layoutManager.getLayout(supportedShaderDesc));
  }

  public void draw(RenderBackend cmdList, LinearBufferPool bufferPool, TexturedCircle geometry) {
    // Each draw gets its own copy, so the texture set here is not changed by a later draw.
    ShaderProgramData data = this.programData.copy();
    float u0, v0, uWidth, vHeight;
    int tint;
    if (geometry.brush instanceof TintedSprite sprite) {
      sprite.sprite.ensureUploaded();
      data.setSamplerLocation(sprite.sprite.getLocation());
      u0 = sprite.sprite.getU0();
      v0 = sprite.sprite.getV0();
      uWidth = sprite.sprite.getU1() - u0;
      vHeight = sprite.sprite.getV1() - v0;
      tint = sprite.color;
    } else {
      // TexturedCircle only accepts TextureView and TintedSprite brushes.
      TextureView view = (TextureView) geometry.brush;
      data.setTextureUnit(view.texture);
      u0 = view.u0;
      v0 = view.v0;
      uWidth = view.uWidth;
      vHeight = view.vHeight;
      tint = view.tintColor;
    }

    RenderPipeline3 pipeline = getPipeline(geometry.guiState);
    class_287 builder = bufferPool.allocate("ImageCircleBuilder", pipeline, vertexCount(geometry.sweepDegrees));
    emitRingVertices(builder, geometry, tint, u0, v0, uWidth, vHeight);
    cmdList.setShader(pipeline);
    cmdList.bindRenderState(data);
    cmdList.drawBuffer(builder);
  }

  // 36 segments per full turn, as in ColorCircleRenderer.
  private int vertexCount(float sweepDegrees) {
    int segCount = Math.max(1, Math.round(36 * (sweepDegrees / 360.0f)));
    return (segCount + 1) * 2;
  }

  // Alternates outer and inner vertices; u and v follow the vertex position inside the square of
  // side 2 * radius around the centre.
  private void emitRingVertices(class_287 builder, ArcGeometry data, int color, float u0, float v0, float uWidth, float vHeight) {
    VertexData vertex = RenderHelper.getRenderer();
    float innerRadius = data.radius * data.hollowRatio;
    float startRad = (float) Math.toRadians(data.startDegrees);
    float sweepRad = (float) Math.toRadians(data.sweepDegrees);
    int segCount = Math.max(1, Math.round(36 * (data.sweepDegrees / 360.0f)));
    float angleStep = sweepRad / segCount;
    var pose = data.transform.toMat4();
    for (int i = 0; i <= segCount; i++) {
      float angle = startRad + angleStep * i;
      float cos = (float) Math.cos(angle);
      float sin = (float) Math.sin(angle);
      vertex.setPositionMatrix(pose, data.offsetX + cos * data.radius, data.offsetY + sin * data.radius, data.offsetZ)
          .setUv(u0 + uWidth * (0.5f + cos * 0.5f), v0 + vHeight * (0.5f + sin * 0.5f))
          .setColorArgb(color).finishVertex(builder);
      float innerScale = innerRadius / (2.0f * data.radius);
      vertex.setPositionMatrix(pose, data.offsetX + cos * innerRadius, data.offsetY + sin * innerRadius, data.offsetZ)
          .setUv(u0 + uWidth * (0.5f + cos * innerScale), v0 + vHeight * (0.5f + sin * innerScale))
          .setColorArgb(color).finishVertex(builder);
    }
  }

  public RenderPipeline3 getPipeline(RenderState state) {
    return pipelineCache.computeIfAbsent(state, this::createPipeline);
  }

  private RenderPipeline3 createPipeline(RenderState state) {
    return RenderPipelines.getQuadTextured().toBuilder()
        .setPrimitiveType(PrimitiveType.TRIANGLE_STRIP)
        .setDepthState(state.depth)
        .setBlendState(state.blend)
        .setWriteMask(state.colorWriteMask)
        .build();
  }
}
