/*
 * Draws the crosshair as one filled square of CROSSHAIR_SIZE centered on the stack's current
 * origin, starting at minus half the size: a size of 10 spans -5 to 5 on both axes, with the style
 * built by buildStyle from the given color.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public class SquareIconRenderer extends CrosshairRenderer2 {
  
  public SquareIconRenderer(CrosshairModule module) {
    super(module);
  }
  
  @Override
  protected void drawCrosshair(
      ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack, RenderState guiState, int screenWidth, int screenHeight,
      int color) {
    float size = DrawnCrosshairRenderer.CROSSHAIR_SIZE;
    sceneCollector.submit(
        new BackgroundRenderCommand(
            guiState, matrixStack.createTransform(), -size / 2f, -size / 2f, 0, size, size,
            this.buildStyle(color)
        )
    );
  }
}
