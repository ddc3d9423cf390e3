/*
 * Draws the indicator in four layers: a background with a slanted lower-left corner, a 1x1 centre
 * dot, an outline along that background's edge, and a small circle shifted by the animated
 * offsets. The two custom-vertex shapes each use a pipeline derived from the translucent pipeline
 * (vertex slots 4 and 2), paired with uniforms created once per renderer. Each shape's vertices
 * are emitted later by a callback, using a matrix captured when the shape is submitted.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_287;

import org.joml.Matrix4f;

class MouseStrokesRenderer {

  /**
   * Initialised as a field, so it already exists when the constructor builds bottomBgBuffer from
   * it.
   */
  private final RenderPipeline3 bottomBgShader = RenderPipelines.getTranslucent()
      .toBuilder()
      .withSlot(VertexLayout.ElementSlots.SLOT_4)
      .prepare()
      .build();
  private final ProgramUniforms bottomBgBuffer;

  private final RenderPipeline3 outlineShader;
  private final ProgramUniforms outlineBuffer;

  MouseStrokesRenderer(ShaderLayoutManager shaderLayoutManager) {
    this.bottomBgBuffer = ProgramUniforms.create(shaderLayoutManager, this.bottomBgShader);
    this.outlineShader = RenderPipelines.getTranslucent()
        .toBuilder()
        .withSlot(VertexLayout.ElementSlots.SLOT_2)
        .prepare()
        .build();
    this.outlineBuffer = ProgramUniforms.create(shaderLayoutManager, this.outlineShader);
  }

  void render(SceneSink sceneCollector, MatrixHolder matrices, int width, int height, float offsetX, float offsetY, Color backgroundColor, Color mainColor) {
    int backgroundRgb = backgroundColor.getRGB();
    // The main colour is forced fully opaque. The background keeps its own alpha, which defaults
    // to 100.
    int mainRgb = mainColor.getRGB() | 0xFF000000;

    drawBottomBackground(sceneCollector, matrices, width, height, backgroundRgb);
    drawDot(sceneCollector, matrices, width, height, mainRgb);
    drawOutline(sceneCollector, matrices, width, height, mainRgb);
    drawCircle(sceneCollector, matrices, width, height, offsetX, offsetY, mainRgb);
  }

  private void drawBottomBackground(SceneSink sceneCollector, MatrixHolder matrices, int width, int height, int color) {
    // Marks two-thirds of the height. Above it is a plain rectangle; below it is custom geometry.
    // A height of 30 gives 20.
    float bottomY = height / 3.0f * 2;

    DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault()
        .setFill(new ColorModulator(color))
        .setRadius(0.0F)
        .build();
    StyledElement data = new StyledElement(
        RenderLayer.BASE,
        matrices,
        0F,
        0F,
        0F,
        width,
        bottomY,
        style
    );
    sceneCollector.submitSceneData(data);

    float wf = (float) width;
    float hf = (float) height;
    float u = bottomY;
    Matrix4f mat = this.toMatrix4f(matrices);
    // The 5 passed here equals the number of vertices that fillBottomBackground emits.
    DeferredVertexGeometry geo = DeferredVertexGeometry.create(
        "Mousestrokes/BottomBg",
        this.bottomBgShader,
        this.bottomBgBuffer,
        5,
        0.0F,
        (buffer) -> {
          this.fillBottomBackground(buffer, mat, wf, hf, u, color);
        }
    );

    sceneCollector.submitGeometry(geo);
  }

  /**
   * Splits an ARGB int into channels; the default main colour 221/53/56 gives r=221, g=53, b=56,
   * a=255. For a 60x30 element, the vertices are (0,20), (15,30), (15,20), (60,30), (60,20), which
   * leaves the lower-left quarter slanted.
   */
  private void fillBottomBackground(class_287 buffer, Matrix4f mat, float wf, float hf, float u, int color) {
    int r = color >> 16 & 255;
    int g = color >> 8 & 255;
    int b = color & 255;
    int a = color >> 24 & 255;
    VertexEmitter.getBuilder().position(mat, 0.0F, u, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, wf / 4.0F, hf, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, wf / 4.0F, u, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, wf, hf, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, wf, u, 0.0F).color(r, g, b, a).emit(buffer);
  }

  private void drawDot(SceneSink sceneCollector, MatrixHolder matrices, int width, int height, int mainRgb) {
    float centerX = width / 2.0f;
    float centerY = height / 2.0f;
    // A 1x1 square centred in the element, at (29.5, 14.5) for a 60x30 size.
    float radius = 0.5f;

    DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault()
        .setFill(new ColorModulator(mainRgb))
        .setRadius(0.0F)
        .build();
    StyledElement data = new StyledElement(
        RenderLayer.BASE,
        matrices,
        centerX - radius,
        centerY - radius,
        0.0f,
        radius * 2.0f,
        radius * 2.0f,
        style
    );

    sceneCollector.submitSceneData(data);
  }

  private void drawOutline(SceneSink sceneCollector, MatrixHolder matrices, int width, int height, int color) {
    float wf = (float) width;
    float hf = (float) height;
    float fivey = height / 3.0f * 2;
    Matrix4f mat = this.toMatrix4f(matrices);

    // The 6 equals the number of vertices from buildOutlineVertices. The depth values rise in draw
    // order: 0 for the background, 0.1 here, and 0.2 for the circle.
    DeferredVertexGeometry geometry = DeferredVertexGeometry.create(
        "Mousestrokes/Outline",
        this.outlineShader,
        this.outlineBuffer,
        6,
        0.1F,
        (buffer) -> {
          this.buildOutlineVertices(buffer, mat, wf, hf, fivey, color);
        }
    );

    sceneCollector.submitGeometry(geometry);
  }

  /**
   * Walks the background's perimeter. For 60x30 it goes (60,30), (15,30), (0,20), (0,0), (60,0),
   * then repeats (60,30) to close the loop.
   */
  private void buildOutlineVertices(class_287 buffer, Matrix4f mat, float wf, float hf, float fivey,
      int color) {
    int r = color >> 16 & 255;
    int g = color >> 8 & 255;
    int b = color & 255;
    int a = color >> 24 & 255;

    VertexEmitter.getBuilder().position(mat, wf, hf, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, wf / 4.0F, hf, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, 0.0F, fivey, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, 0.0F, 0.0F, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, wf, 0.0F, 0.0F).color(r, g, b, a).emit(buffer);
    VertexEmitter.getBuilder().position(mat, wf, hf, 0.0F).color(r, g, b, a).emit(buffer);
  }

  private void drawCircle(SceneSink sceneCollector, MatrixHolder matrices, int width, int height, float offsetX, float offsetY, int color) {
    // The centre moves by the animated offsets, which the module has already clamped to stay 7
    // units inside each edge.
    float centerX = width / 2.0f + offsetX;
    float centerY = height / 2.0f + offsetY;

    float circleSize = 2.5f;
    // The second size argument is the reciprocal of circleSize: 1 / 2.5 = 0.4.
    float uniform = 1.0f / circleSize;

    DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault()
        .setFill(new ColorModulator(color))
        .setRadius(0.0F)
        .build();
    CircleStyleSprite data = new CircleStyleSprite(
        RenderLayer.BASE,
        matrices,
        centerX,
        centerY,
        0.2f,
        circleSize,
        uniform,
        0.0f,
        360.0f,
        style
    );

    sceneCollector.submitSceneData(data);
  }

  /**
   * The matrix is converted when geometry is submitted, and the deferred callback uses it later.
   * The 3D branch copies the matrix through the Matrix4f constructor.
   */
  private Matrix4f toMatrix4f(MatrixHolder matrices) {
    return matrices.is2D() ? MatrixHolder.toMat4(matrices.getMat3x2(), 0) : new Matrix4f(
        matrices.getMat4());
  }
}
