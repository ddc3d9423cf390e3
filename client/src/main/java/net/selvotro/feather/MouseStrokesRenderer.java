/*
 * Draws a mouse-strokes widget into a scene collector. It submits a flat box over the top two
 * thirds, then a triangle-strip band below it with the lower-left corner cut diagonally. After
 * that come a one-unit square dot at the centre, a line-strip outline around the cut shape, and a
 * ring shifted from centre by the quantized offsets. The two pipelines and their shader data are
 * built once in the constructor and reused by every render call.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;

import net.minecraft.class_287;

import org.joml.Matrix4f;

class MouseStrokesRenderer {
    private final RenderPipeline3 triangleStripFormat;
    private final ShaderProgramData bgBuffer;
    private final RenderPipeline3 lineStripFormat;
    private final ShaderProgramData outlineBuffer;

    MouseStrokesRenderer(LayoutManager layoutManager) {
        // Both pipelines derive from the textured-quad pipeline with depth enabled and differ only
        // in primitive type: triangles for the filled band, lines for the outline.
        this.triangleStripFormat = RenderPipelines.getQuadTextured().toBuilder()
                .setPrimitiveType(PrimitiveType.TRIANGLE_STRIP)
                .enableDepth()
                .build();
        this.bgBuffer = ShaderProgramData.create(layoutManager, this.triangleStripFormat);

        this.lineStripFormat = RenderPipelines.getQuadTextured().toBuilder()
                .setPrimitiveType(PrimitiveType.LINE_STRIP)
                .enableDepth()
                .build();
        this.outlineBuffer = ShaderProgramData.create(layoutManager, this.lineStripFormat);
    }

    void render(ISceneCollector sc, Transform transform, int width, int height,
                float quantizedX, float quantizedY, Color backgroundColor, Color mainColor) {
        int bgColorInt = backgroundColor.getRGB();
        // OR-ing 0xFF000000 forces full alpha on the main colour, while the background keeps the
        // alpha from getRGB, so only the background can be translucent.
        int mainColorInt = mainColor.getRGB() | 0xFF000000;
        this.renderBackground(sc, transform, width, height, bgColorInt);
        this.renderCenterDot(sc, transform, width, height, mainColorInt);
        this.renderOutline(sc, transform, width, height, mainColorInt);
        this.renderRing(sc, transform, width, height, quantizedX, quantizedY, mainColorInt);
    }

    private void renderBackground(ISceneCollector sc, Transform transform, int width, int height, int bgColorInt) {
        // Example: height 30 gives rectHeight 20, so the box covers y 0 to 20 and the deferred
        // band covers y 20 to 30.
        float rectHeight = height / 3.0F * 2.0F;
        BoxStyle bgStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(bgColorInt))
                .setCornerRadius(0.0F)
                .build();
        sc.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, 0.0F, 0.0F, 0.0F, width, rectHeight, bgStyle));

        float fWidth = (float) width;
        float fHeight = (float) height;
        float fRectHeight = rectHeight;
        int fColor = bgColorInt;
        // The matrix is computed here and captured by the lambda, so the vertices use the
        // transform as it stood at submit time.
        Matrix4f matrix = this.computeMatrix(transform);
        sc.submitGeometry(DeferredGeometry.create("Mousestrokes/BottomBg", this.triangleStripFormat, this.bgBuffer, 5, 0.0F, transform, 0.0F, rectHeight, width, height - rectHeight,
                (buffer) -> this.buildBackgroundVertices(buffer, matrix, fWidth, fHeight, fRectHeight, fColor)));
    }

    /**
     * Five vertices form three triangles. With width 40, height 30 and rectHeight 20 they run
     * (0,20), (10,30), (10,20), (40,30), (40,20), filling the band except the corner below the
     * line from (0,20) to (10,30).
     */
    private void buildBackgroundVertices(class_287 buffer, Matrix4f matrix, float width, float height, float rectHeight, int color) {
        // Unpacks ARGB into channels; the & 255 after each shift keeps only that byte.
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color & 255;
        int a = color >> 24 & 255;
        RenderHelper.getRenderer().setPositionMatrix(matrix, 0.0F, rectHeight, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, width / 4.0F, height, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, width / 4.0F, rectHeight, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, width, height, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, width, rectHeight, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
    }

    private void renderCenterDot(ISceneCollector sc, Transform transform, int width, int height, int mainColorInt) {
        float centerX = (float) width / 2.0F;
        float centerY = (float) height / 2.0F;
        float halfSize = 0.5F;
        BoxStyle dotStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(mainColorInt))
                .setCornerRadius(0.0F)
                .build();
        sc.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, centerX - halfSize, centerY - halfSize, 0.0F, halfSize * 2.0F, halfSize * 2.0F, dotStyle));
    }

    private void renderOutline(ISceneCollector sc, Transform transform, int width, int height, int mainColorInt) {
        float fWidth = (float) width;
        float fHeight = (float) height;
        float fRectHeight = height / 3.0F * 2.0F;
        int fColor = mainColorInt;
        Matrix4f matrix = this.computeMatrix(transform);
        // The bounds start at -1 and add 2 to each size, giving one unit of margin on every side
        // for the lines.
        sc.submitGeometry(DeferredGeometry.create("Mousestrokes/Outline", this.lineStripFormat, this.outlineBuffer, 6, 0.1F, transform, -1.0F, -1.0F, width + 2, height + 2,
                (buffer) -> this.buildOutlineVertices(buffer, matrix, fWidth, fHeight, fRectHeight, fColor)));
    }

    /**
     * Six vertices trace the closed perimeter, starting and ending at the bottom-right corner:
     * bottom edge to width/4, the diagonal to (0, rectHeight), then the left, top and right edges.
     */
    private void buildOutlineVertices(class_287 buffer, Matrix4f matrix, float width, float height, float rectHeight, int color) {
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color & 255;
        int a = color >> 24 & 255;
        RenderHelper.getRenderer().setPositionMatrix(matrix, width, height, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, width / 4.0F, height, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, 0.0F, rectHeight, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, 0.0F, 0.0F, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, width, 0.0F, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
        RenderHelper.getRenderer().setPositionMatrix(matrix, width, height, 0.0F).setColor(r, g, b, a).finishVertex(buffer);
    }

    private void renderRing(ISceneCollector sc, Transform transform, int width, int height, float quantizedX, float quantizedY, int mainColorInt) {
        float centerX = (float) width / 2.0F + quantizedX;
        float centerY = (float) height / 2.0F + quantizedY;
        float outerRadius = 2.5F;
        // 1 / 2.5 = 0.4 gives an inner radius of 1 as a fraction of the outer radius 2.5; the arc
        // spans the full 0 to 360 degrees.
        float normalizedInnerRadius = 1.0F / outerRadius;
        BoxStyle circleStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(mainColorInt))
                .setCornerRadius(0.0F)
                .build();
        sc.submit(new ArcSceneNode(RenderState.OPAQUE_BLEND, transform, centerX, centerY, 0.2F, outerRadius, normalizedInnerRadius, 0.0F, 360.0F, circleStyle));
    }

    /**
     * A 2D transform's 3x2 matrix is widened to 4x4 with z 0; otherwise the 4x4 matrix is copied,
     * so later changes to the transform do not reach it.
     */
    private Matrix4f computeMatrix(Transform transform) {
        return transform.is2D() ? Transform.toMatrix4(transform.getMat3x2(), 0.0F) : new Matrix4f(transform.getMat4());
    }
}
