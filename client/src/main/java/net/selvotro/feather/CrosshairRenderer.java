/*
 * Draws the crosshair as one full 360-degree arc centred on the origin, sized from the module's
 * size scale and dynamic gap and from the thickness setting, then tells crosshair listeners the
 * square it spans.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public class CrosshairRenderer extends CrosshairRenderer2 {

    public CrosshairRenderer(CrosshairModule crosshairModule) {
        super(crosshairModule);
    }

    @Override
    protected void drawCrosshair(
            ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack,
            RenderState guiState,
            int screenWidth,
            int screenHeight,
            int color
    ) {
        double scale = this.crosshairModule.getSizeScale();

        // Example: scale 7 and dynamic gap 5 give (7 - 3) / 4 + (5 - 3) = 1 + 2 = 3.
        double sizeVal = (scale - 3) / 4d + (this.crosshairModule.getDynamicGap() - 3);

        // Keeps the base size at least 1 when the scale and gap fall below 3.
        sizeVal = Math.max(sizeVal, 1.0d);

        double dotSize1 = sizeVal + (this.settings.thickness / 2d);
        // The value after the radius is (dotSize1 - min(thickness, dotSize1)) / dotSize1, which
        // stays within 0..1; for sizeVal 3 and thickness 2 the radius is 4 and the value is 0.5.
        sceneCollector.submit(
                new ArcSceneNode(guiState,
                        matrixStack.createTransform(),
                        0f,
                        0f,
                        0.0f,
                        (float) dotSize1,
                        (float) ((dotSize1 - Math.min(this.settings.thickness, dotSize1)) / dotSize1),
                        0f,
                        360f,
                        buildStyle(color)));

        // Listeners get a square of side sizeVal around the origin, not the arc's full radius.
        CrosshairListener.CROSSHAIR_EVENT.invoker().renderCrosshair(matrixStack,
                (float) (-sizeVal) / 2f,
                (float) (-sizeVal) / 2f,
                (float) sizeVal,
                (float) sizeVal);
    }
}
