/*
 * Renders a crosshair turned 45 degrees: the transform hook rotates the matrix stack, then the
 * draw hook lays out settings2 with the color and draws the bottom and right parts in a solid box
 * of that color.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public class RotatedGuiElement extends CrosshairRenderer3 {

    /**
     * Math.toRadians(45.0) is about 0.7854, computed once.
     */
    private static final float ROTATION_RADIANS = (float) Math.toRadians(45.0);

    public RotatedGuiElement(CrosshairModule crosshairModule) {
        super(crosshairModule);
    }

    @Override
    protected void applyTransform(ZLayerMatrixStack matrixStack) {
        matrixStack.rotate(ROTATION_RADIANS);
    }

    @Override
    protected void drawCrosshair(ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack, RenderState guiState, int screenWidth, int screenHeight, int color) {
        settings2.layout(crosshairModule, settings, color);
        BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(color))
                .build();
        drawBottom(sceneCollector, matrixStack, guiState, style, settings2);
        drawRight(sceneCollector, matrixStack, guiState, style, settings2);
        drawCrosshair(matrixStack);
    }

}
