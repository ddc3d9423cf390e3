/*
 * A UiElement that draws an item stack as an overlay, scaled from the 16-pixel icon size to the
 * widget's width and height. renderOverlay brackets the draw with begin and end on the render
 * state's transform stack. It submits an ItemBatchData carrying the stored shadow and count flags;
 * when no stack is set, nothing is drawn.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

public class ItemIconWidget extends UiElement {

  private static final int ICON_SIZE = 16;

  protected class_1799 stack;
  protected boolean showCount, shadow;

  public ItemIconWidget(
      BorderedSprite background,
      int width,
      int height,
      boolean shadow,
      boolean showCount
  ) {
    super(background, width, height);

    this.showCount = showCount;
    this.shadow = shadow;
  }

  @Override
  protected void renderOverlay(
      HudRenderState renderState,
      float deltaTime
  ) {
    if (this.stack == null) {
      return;
    }

    TransformStack transform = renderState.getRenderSource();
    transform.begin();
    // The position is divided by scale before it is translated. The scale factor is the widget
    // size over 16, so a 32 by 32 widget draws the icon at twice its size on both axes.
    transform.translate6(this.posX / this.scale, this.posY / this.scale);
    transform.scale5(getWidth() / (float) ICON_SIZE, getHeight() / (float) ICON_SIZE);

    renderState.getModelRenderer()
        .submit(new ItemBatchData(this.stack, renderState.wrapRenderSource(), 0, 0,
            this.zFill, this.shadow, this.showCount));

    transform.end();
  }

  public void setStack(class_1799 stack) {
    this.stack = stack;
  }

  public class_1799 getStack() {
    return this.stack;
  }

  public void setShowCount(boolean showCount) {
    this.showCount = showCount;
  }

  public void setShadow(boolean shadow) {
    this.shadow = shadow;
  }
}
