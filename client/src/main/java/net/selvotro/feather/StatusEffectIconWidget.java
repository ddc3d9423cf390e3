/*
 * Draws one status effect's sprite inside the widget, scaled from an 18-pixel icon to the widget's
 * size, and can make it blink.
 */
package net.selvotro.feather;

import net.minecraft.class_1058;
import net.minecraft.class_1293;
import net.minecraft.class_2960;

public class StatusEffectIconWidget extends Widget {
  private static final int ICON_SIZE = 18;

  protected class_1293 effect;
  protected boolean blink = false;

  public StatusEffectIconWidget(
      ColoredSprite background, int width, int height) {
    super(background, width, height);
  }

  @Override
  protected void renderContent(GuiContext guiContext, float partialTick) {
    if (effect == null) {
      return;
    }

    ZLayerMatrixStack matrixStack = guiContext.getMatrixStack();
    matrixStack.pushMatrix();
    matrixStack.translate(x, y);
    matrixStack.setZLayer(matrixStack.getZLayer() + (int) zOffset);
    // Example: a 36 by 27 widget scales by 2.0 and 1.5.
    matrixStack.scale(getEffectiveWidth() / (float) ICON_SIZE, getEffectiveHeight() / (float) ICON_SIZE);

    // With blink on, the icon shows while the tick count modulo 20 is 0 to 9 and hides for the
    // next 10 ticks.
    if (!blink || TaskScheduler.getTickCount() % 20 < 10) {
      BackgroundRenderCommand statusEffectRect = createIconRect(guiContext, effect, 0, 0, zOffset);
      guiContext.getSceneCollector().submit(statusEffectRect);
    }
    matrixStack.popMatrix();
  }

  public void setEffect(class_1293 effect) {
    this.effect = effect;
  }

  public void setBlink(boolean blink) {
    this.blink = blink;
  }

  /**
   * Builds an 18 by 18 rectangle at (x, y, z). Its texture region starts at the sprite's
   * method_4594 and method_4593 values and spans the differences to method_4577 and method_4575.
   * It is tinted opaque white, so the sprite keeps its own colours.
   */
  static BackgroundRenderCommand createIconRect(GuiContext context, class_1293 effect, float x, float y, float z) {
    class_2960 location = MinecraftHelper.getStatusEffectId(effect.method_5579());
    class_1058 sprite = RenderTask.getSprite(location);
    BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
        .setBackground(new TextureView(sprite.method_45852(),
            sprite.method_4594(), sprite.method_4593(),
            sprite.method_4577() - sprite.method_4594(), sprite.method_4575() - sprite.method_4593(), 0xFFFFFFFF)).build();
    return new BackgroundRenderCommand(RenderState.OPAQUE_NO_BLEND,
        context.createTransform(), x, y, z, 18, 18, style);
  }
}
