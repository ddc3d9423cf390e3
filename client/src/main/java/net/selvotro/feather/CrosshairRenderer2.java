/*
 * Base for crosshair shapes. render moves the origin to the screen centre, scales by the module's
 * scale, lets a subclass add its own transform, then calls drawCrosshair, all inside one push/pop
 * on the matrix stack. Subclasses share buildStyle for the fill and the optional outline.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public abstract class CrosshairRenderer2 {
  protected final CrosshairModule crosshairModule;
  protected final CrosshairModule.CrosshairSettings settings;
  protected FeatherRenderType crosshairNode;

  public CrosshairRenderer2(CrosshairModule module) {
    this.crosshairModule = module;
    this.settings = module.getSettings();
    this.crosshairNode = new FeatherRenderType("feather_crosshair", RenderPipelines.getQuadTextured());
    this.crosshairNode.update(module::configureBlend);
  }

  /**
   * The border brush is null when outline is off, but the thickness is still set from settings.
   */
  protected BoxStyle buildStyle(int color) {
    return BoxStyle.BoxStyleBuilder.obtain()
        .setBackground(new SolidColor(color))
        .setBorderBrush(settings.outline ? new SolidColor(crosshairModule.getOutlineColor()) : null)
        .setBorderThickness(settings.outlineThickness).build();
  }

  public final void render(ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack, RenderState guiState, int screenWidth, int screenHeight, int color) {
    matrixStack.pushMatrix();
    matrixStack.translate(centerX(screenWidth), centerY(screenHeight));
    matrixStack.scale(crosshairModule.getScale(), crosshairModule.getScale());
    applyTransform(matrixStack);
    drawCrosshair(sceneCollector, matrixStack, guiState, screenWidth, screenHeight, color);
    matrixStack.popMatrix();
  }

  protected abstract void drawCrosshair(ISceneCollector sceneCollector, ZLayerMatrixStack matrixStack, RenderState guiState,
                                        int screenWidth, int screenHeight, int color);

  protected void applyTransform(ZLayerMatrixStack matrixStack) {

  }

  /**
   * Example: a width of 853 gives 426.5, so odd sizes land between pixels; subclasses may override
   * either centre.
   */
  protected float centerX(int screenWidth) {
    return screenWidth / 2.0f;
  }

  protected float centerY(int screenHeight) {
    return screenHeight / 2.0f;
  }
}
