/*
 * Draws a crosshair as a filled outline in one color. It first lays out settings2 from the module
 * and its settings, builds one solid-color box style, then draws the sides, four L-shaped corners
 * and the base crosshair in that order. Corner geometry is derived from the PanelLayout fields
 * left, halfWidth and scale.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public class CornerOutlineRenderer extends CrosshairRenderer3 {

    public CornerOutlineRenderer(CrosshairModule module) {
        super(module);
    }

    @Override
    protected void drawCrosshair(ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack, RenderState guiState, int screenWidth,
            int screenHeight, int color) {
        // Must run before the draws below, since drawCorners reads the left, halfWidth and scale
        // values that layout leaves in settings2.
        settings2.layout(this.crosshairModule, this.settings, color);

        BoxStyle style = BoxStyle.BoxStyleBuilder
                .obtain()
                .setBackground(new SolidColor(color))
                .build();

        drawSides(sceneCollector, matrixStack, guiState, style);
        drawCorners(sceneCollector, matrixStack, guiState, style, this.settings2);
        drawCrosshair(matrixStack);
    }

    /**
     * Each corner is an L of two rectangles: one legLength by scale, and one scale by legLength
     * minus scale starting scale further in, so the two legs meet without overlapping. Example:
     * left 4, halfWidth 5, scale 1 gives offset 2 + 5 - 1 = 6 and legLength 4, so the (-offset,
     * -offset) corner has a 4 by 1 bar at (-6, -6) and a 1 by 3 bar at (-6, -5).
     */
    protected void drawCorners(ISceneCollector sceneCollector, ZLayerMatrixStack matrix, RenderState state, BoxStyle style,
            PanelLayout panel) {
        float offset = panel.left / 2.0F + panel.halfWidth - 1.0F;
        float legLength = panel.halfWidth - 1.0F;

        // Corner at (-offset, -offset).
        drawRect(sceneCollector, matrix, state, style, -offset, -offset, legLength, panel.scale);
        drawRect(sceneCollector, matrix, state, style, -offset, -offset + panel.scale, panel.scale, legLength - panel.scale);

        // Corner at (+offset, -offset); the bars are shifted back by their own extent so they end
        // at +offset.
        drawRect(sceneCollector, matrix, state, style, offset - legLength, -offset, legLength, panel.scale);
        drawRect(sceneCollector, matrix, state, style, offset - panel.scale, -offset + panel.scale, panel.scale, legLength - panel.scale);

        // Corner at (-offset, +offset).
        drawRect(sceneCollector, matrix, state, style, -offset, offset - panel.scale, legLength, panel.scale);
        drawRect(sceneCollector, matrix, state, style, -offset, offset - legLength, panel.scale, legLength - panel.scale);

        // Corner at (+offset, +offset).
        drawRect(sceneCollector, matrix, state, style, offset - legLength, offset - panel.scale, legLength, panel.scale);
        drawRect(sceneCollector, matrix, state, style, offset - panel.scale, offset - legLength, panel.scale, legLength - panel.scale);
    }
}
