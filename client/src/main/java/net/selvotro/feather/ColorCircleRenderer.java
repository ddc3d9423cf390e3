/*
 * Draws a solid-colour arc or ring as a triangle strip. render sizes a buffer from the sweep,
 * fills it through emitRingVertices, then sets the pipeline, binds the vertex layout and submits
 * the draw. Pipelines are built once per RenderState from the textured-quad pipeline and kept in
 * pipelineCache.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.minecraft.class_287;

public class ColorCircleRenderer {
  private final ShaderProgramData vertexBuffer;
  private final Map<RenderState, RenderPipeline3> pipelineCache = new Object2ObjectArrayMap<>();

  public ColorCircleRenderer(LayoutManager layoutManager) {
    ShaderProgramKey supportedShaderDesc = SurfaceRenderTypes.getTexturedSurface();
    // The vertex layout comes from the textured-surface shader descriptor and is bound on every
    // draw.
    this.vertexBuffer = new ShaderProgramData(layoutManager.getLayout(supportedShaderDesc));
  }

  public void render(RenderBackend cmdList, LinearBufferPool bufferPool, ColorCircle geometry) {
    RenderPipeline3 pipeline = getPipeline(geometry.guiState);
    class_287 builder = bufferPool.allocate("ColorCircleBuilder", pipeline, vertexCount(geometry.sweepDegrees));
    // The brush is cast to SolidColor, so any other brush type throws ClassCastException.
    emitRingVertices(builder, geometry, ((SolidColor) geometry.brush).color);
    cmdList.setShader(pipeline);
    cmdList.bindRenderState(this.vertexBuffer);
    cmdList.drawBuffer(builder);
  }

  /**
   * 36 segments make a full circle; the count is scaled by the sweep and kept at least 1. Example:
   * 90 degrees gives round(9.0) = 9 segments and (9 + 1) * 2 = 20 vertices; 5 degrees gives
   * round(0.5) = 1 segment and 4 vertices. emitRingVertices repeats this formula, so the two must
   * change together or the allocated size won't match what is written.
   */
  private int vertexCount(float sweepDegrees) {
    int segments = 36;
    int segCount = Math.max(1, Math.round(segments * (sweepDegrees / 360.0f)));
    return (segCount + 1) * 2;
  }

  // Alternates outer and inner vertices so the triangle strip forms a ring
  private void emitRingVertices(class_287 builder, ArcGeometry data, int color) {
    VertexData vertex = RenderHelper.getRenderer();
    int segments = 36;
    // With hollowRatio 0 every inner vertex sits on the centre, and the strip becomes a filled pie
    // slice.
    float innerRadius = data.radius * data.hollowRatio;
    float startRad = (float) Math.toRadians(data.startDegrees);
    float sweepRad = (float) Math.toRadians(data.sweepDegrees);
    int segCount = Math.max(1, Math.round(segments * (data.sweepDegrees / 360.0f)));
    float angleStep = sweepRad / segCount;
    // A 2D transform builds a new matrix on each toMat4 call, so it is converted once.
    var pose = data.transform.toMat4();
    // Runs segCount + 1 times and emits two vertices per pass, which is the count vertexCount
    // allocated.
    for (int i = 0; i <= segCount; i++) {
      float angle = startRad + angleStep * i;
      float cos = (float) Math.cos(angle);
      float sin = (float) Math.sin(angle);
      float outerX = data.offsetX + cos * data.radius;
      float outerY = data.offsetY + sin * data.radius;
      vertex.setPositionMatrix(pose, outerX, outerY, data.offsetZ)
          .setColorArgb(color).finishVertex(builder);
      float innerX = data.offsetX + cos * innerRadius;
      float innerY = data.offsetY + sin * innerRadius;
      vertex.setPositionMatrix(pose, innerX, innerY, data.offsetZ)
          .setColorArgb(color).finishVertex(builder);
    }
  }

  public ShaderProgramData getVertexBuffer() {
    return vertexBuffer;
  }

  public RenderPipeline3 getPipeline(RenderState state) {
    return pipelineCache.computeIfAbsent(state, this::createPipeline);
  }

  /**
   * Only the primitive type, depth, blend and colour write mask differ from the base pipeline.
   */
  private RenderPipeline3 createPipeline(RenderState state) {
    return RenderPipelines.getQuadTextured().toBuilder()
        .setPrimitiveType(PrimitiveType.TRIANGLE_STRIP)
        .setDepthState(state.depth)
        .setBlendState(state.blend)
        .setWriteMask(state.colorWriteMask)
        .build();
  }

}
