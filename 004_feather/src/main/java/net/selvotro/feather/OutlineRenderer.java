/*
 * Draws a rounded-rectangle outline as one batch: four quarter-ring corner arcs of ten segments
 * each plus four straight side bands, all appended to a single pooled buffer and drawn with the
 * pipeline of the rect's owner. render hands off to renderOutline, which allocates the buffer,
 * fills it through drawArc and ColorRectBuilder.appendSolidQuad, then binds pipeline and uniforms
 * before one draw call. cornerRadiusX acts as the corner radius and cornerRadiusY as the outline
 * thickness, and every piece sits 0.1 above the rect's Z.
 */
package net.selvotro.feather;

import net.minecraft.class_287;

public class OutlineRenderer {

  /**
   * Matches the 10 used in drawArc's loop count and angle step.
   */
  private static final int ARC_SEGMENTS = 10;
  /**
   * Same value as the -0.2F literals in renderOutline and drawArc, which pull the ring 0.2 inward.
   */
  private static final float OUTLINE_OFFSET = -0.2F;

  private final ColorRectBuilder renderer;

  public OutlineRenderer(ColorRectBuilder renderer) {
    this.renderer = renderer;
  }

  public void render(DrawCommandEncoder renderPass, LinearBufferPool vertexManager, ExtendedRect rect) {
    this.renderOutline(renderPass, vertexManager, rect);
  }

  private void renderOutline(DrawCommandEncoder renderPass, LinearBufferPool vertexManager, ExtendedRect rect) {
    RenderPipeline3 pipeline = this.renderer.getPipeline(rect.owner);
    int color = rect.shape.color;
    float cornerX = rect.cornerRadiusX;
    float cornerY = rect.cornerRadiusY;
    // 4 corner arcs of 10 segments with 4 vertices each
    int arcVertices = 160;
    // 176 is the 160 arc vertices (4 corners × 10 segments × 4) plus 16 for the four side bands.
    PooledBufferBuilder builder = vertexManager.allocate("OutlineRectBatcher", pipeline, 176);
    // The corners go around the rect, each arc centered cornerX in from both edges of its corner
    // and starting at π, -π/2, 0 and π/2 in turn, so each quarter turn ends where the next arc's
    // direction begins; the Y of every center is also offset by cornerX.
    this.drawArc(
      builder,
      rect.evaluator,
      (float) Math.PI,
      rect.valueX + cornerX,
      rect.valueY + cornerX,
      rect.valueZ + 0.1F,
      cornerX,
      cornerY,
      color
    );
    this.drawArc(
      builder,
      rect.evaluator,
      (float) (-Math.PI / 2),
      rect.valueX + rect.offsetX - cornerX,
      rect.valueY + cornerX,
      rect.valueZ + 0.1F,
      cornerX,
      cornerY,
      color
    );
    this.drawArc(
      builder,
      rect.evaluator,
      0.0F,
      rect.valueX + rect.offsetX - cornerX,
      rect.valueY + rect.offsetY - cornerX,
      rect.valueZ + 0.1F,
      cornerX,
      cornerY,
      color
    );
    this.drawArc(
      builder,
      rect.evaluator,
      (float) (Math.PI / 2),
      rect.valueX + cornerX,
      rect.valueY + rect.offsetY - cornerX,
      rect.valueZ + 0.1F,
      cornerX,
      cornerY,
      color
    );
    // Example with cornerX 4 and cornerY 1: the ring around each corner spans radii 3.8 to 4.8,
    // and this band spans valueY - 0.8 to valueY + 0.2, meeting the arc ends at angle -π/2; its
    // width offsetX - 2·cornerX leaves the corners to the arcs.
    this.renderer
      .appendSolidQuad(
        builder,
        new ColorRectGeometry(
          null,
          rect.evaluator,
          rect.valueX + cornerX,
          rect.valueY - cornerY - -0.2F,
          rect.valueZ + 0.1F,
          rect.offsetX - 2.0F * cornerX,
          cornerY,
          null
        ),
        color
      );
    // The opposite band starts 0.2 inside valueY + offsetY and extends cornerY outward.
    this.renderer
      .appendSolidQuad(
        builder,
        new ColorRectGeometry(
          null,
          rect.evaluator,
          rect.valueX + cornerX,
          rect.valueY + rect.offsetY + -0.2F,
          rect.valueZ + 0.1F,
          rect.offsetX - 2.0F * cornerX,
          cornerY,
          null
        ),
        color
      );
    // Left and right bands swap the roles: width cornerY and height offsetY - 2·cornerX.
    this.renderer
      .appendSolidQuad(
        builder,
        new ColorRectGeometry(
          null,
          rect.evaluator,
          rect.valueX - cornerY - -0.2F,
          rect.valueY + cornerX,
          rect.valueZ + 0.1F,
          cornerY,
          rect.offsetY - 2.0F * cornerX,
          null
        ),
        color
      );
    this.renderer
      .appendSolidQuad(
        builder,
        new ColorRectGeometry(
          null,
          rect.evaluator,
          rect.valueX + rect.offsetX + -0.2F,
          rect.valueY + cornerX,
          rect.valueZ + 0.1F,
          cornerY,
          rect.offsetY - 2.0F * cornerX,
          null
        ),
        color
      );
    // All geometry is in the buffer by now; the pipeline is set before its uniforms and the whole
    // buffer goes out in one draw.
    ProgramUniforms dynamicState = this.renderer.getBinding();
    renderPass.setPipeline(pipeline);
    renderPass.setProgramData(dynamicState);
    renderPass.drawBuffer(builder);
  }

  /**
   * Appends one quarter ring as ten quads of π/20 (9°) each, moving from startAngle toward larger
   * angles; outerRadius puts the outer edge at arcRadius + ringWidth - 0.2 and the inner edge at
   * arcRadius - 0.2 from the origin, and each quad emits inner start, inner end, outer end, outer
   * start at originZ through the evaluator's pose.
   */
  private void drawArc(
    class_287 builder,
    MatrixHolder evaluator,
    float startAngle,
    float originX,
    float originY,
    float originZ,
    float arcRadius,
    float ringWidth,
    int color
  ) {
    float deltaAngle = startAngle;
    float angleStep = (float) (Math.PI / 2) / 10.0F;
    float outerRadius = ringWidth + arcRadius + -0.2F;

    for (int i = 0; i < 10; i++) {
      float previousAngle = deltaAngle;
      deltaAngle += angleStep;
      float outerStartX = (float) Math.cos(previousAngle);
      float outerStartY = (float) Math.sin(previousAngle);
      float outerX = originX + outerStartX * outerRadius;
      float outerY = originY + outerStartY * outerRadius;
      // The inner point steps back ringWidth along the same direction from the outer point.
      float innerX = outerX + -outerStartX * ringWidth;
      float innerY = outerY + -outerStartY * ringWidth;
      float outerEndX = (float) Math.cos(deltaAngle);
      float outerEndY = (float) Math.sin(deltaAngle);
      float nextX = originX + outerEndX * outerRadius;
      float nextY = originY + outerEndY * outerRadius;
      float nextInnerX = nextX + -outerEndX * ringWidth;
      float nextInnerY = nextY + -outerEndY * ringWidth;
      VertexBuilder vb = VertexEmitter.getBuilder();
      vb.colorPacked(color);
      vb.positionByPose(evaluator, innerX, innerY, originZ).finish(builder);
      vb.positionByPose(evaluator, nextInnerX, nextInnerY, originZ).finish(builder);
      vb.positionByPose(evaluator, nextX, nextY, originZ).finish(builder);
      vb.positionByPose(evaluator, outerX, outerY, originZ).finish(builder);
    }
  }
}
