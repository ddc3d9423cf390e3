/*
 * Draws the crosshair as one square in the module's colour style, centred on the current transform
 * origin, then passes the same square's bounds to every registered crosshair listener.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public class CrosshairElement extends CrosshairRenderer2 {
   public CrosshairElement(CrosshairModule module) {
      super(module);
   }

   @Override
   protected void drawCrosshair(ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack, RenderState guiState, int screenWidth, int screenHeight, int color) {
      // Scale 7 gives (7 - 3) / 4 = 1.0; scales at or below 3 give an empty or negative size.
      float size = (float)((this.crosshairModule.getSizeScale() - 3.0) / 4.0);
      sceneCollector.submit(new BackgroundRenderCommand(guiState, matrixStack.createTransform(), -size / 2.0F, -size / 2.0F, 0.0F, size, size, this.buildStyle(color)));
      CrosshairListener.CROSSHAIR_EVENT.invoker().renderCrosshair(matrixStack, -size / 2.0F, -size / 2.0F, size, size);
   }
}
