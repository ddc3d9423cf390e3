package net.selvotro.feather;

import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;

/**
 * Base for HUD elements. Position, scale and enabled state live in the HudLayout from getLayout();
 * the element itself holds only its size and parent.
 */
public abstract class AbstractHudElement implements Renderable2, HudElement2 {

  protected HudModule2<?> parentScreen;
  protected int width;
  protected int height;

  /**
   * Deprecated, but it is still what getBounds returns. It is built with this element, so the
   * bounds follow it.
   */
  @Deprecated
  @NotNull
  protected final ScaledMatrixHelper dataHolder = new ScaledMatrixHelper(this);

  /**
   * While locked, getScreenY and getScreenX report 0.0 whatever the layout holds.
   */
  private boolean positionLocked = false;

  void setPositionLocked(boolean positionLocked) {
    this.positionLocked = positionLocked;
  }

  public void onTick() {
  }

  @Override
  public double getScreenX() {
    return positionLocked ? 0.0D : getLayout().getX(this.getScaledHeight());
  }

  @Override
  public double getScreenY() {
    return positionLocked ? 0.0D : getLayout().getY(this.getScaledWidth());
  }

  @Override
  public double getRawX() {
    // Raw position is the anchor point on the window plus the stored relative offset.
    return getLayout().anchor.getX(WindowHelper.getX()) + getLayout().relativeX;
  }

  @Override
  public double getRawY() {
    return getLayout().anchor.getY(WindowHelper.getY()) + getLayout().relativeY;
  }

  @Override
  public String getTitle() {
    return TextUtils.translate(this.getParentScreen().getFeatherHandler().secondaryType().translationKey());
  }

  @Override
  public double getRelativeY() {
    return getLayout().anchor.getY(this.getScaledWidth());
  }

  @Override
  public double getRelativeX() {
    return getLayout().anchor.getX(this.getScaledHeight());
  }

  @Override
  public double getScale() {
    return getLayout().getScale();
  }

  @Override
  public void setScale(double newScale) {
    getLayout().scale = newScale;
  }

  @Override
  public int getHeight() {
    return width;
  }


  @Override
  public void setWidth(int width) {
    this.width = width;
  }

  @Override
  public int getWidth() {
    return height;
  }


  @Override
  public void setHeight(int height) {
    this.height = height;
  }

  public int getLayoutWidthBase() {
    return getHeight();
  }

  public int getLayoutHeightBase() {
    return getWidth();
  }

  @Override
  public int getWidth2() {
    return getLayoutWidthBase();
  }

  @Override
  public int getHeight2() {
    return getLayoutHeightBase();
  }

  @Override
  public final double getScaledHeight() {
    // In HUD_OVERLAY this uses the plain getter; otherwise it uses the layout base, which
    // subclasses can override. The result is then scaled: a base of 40 at scale 1.5 gives 60.0.
    // The method is final, so subclasses change size through the base methods.
    return (HudRenderer.getInstance().getRenderType() == LayoutMode.HUD_OVERLAY
            ? getHeight() : getLayoutWidthBase()) * getLayout().getScale();
  }

  @Override
  public final double getScaledWidth() {
    return (HudRenderer.getInstance().getRenderType() == LayoutMode.HUD_OVERLAY
            ? getWidth() : getLayoutHeightBase()) * getLayout().getScale();
  }

  public void renderElement(LayoutMode layoutMode, class_4587 matrixStack) {
  }

  public void onLayout(LayoutMode layoutMode) {

  }


  @Override
  public void render(class_4587 matrixStack) {
    // The plain render entry always draws in MOD_LAYOUT mode. Other modes must call renderElement
    // directly.
    this.renderElement(LayoutMode.MOD_LAYOUT, matrixStack);
  }

  public void drawBackground(CubeRenderer drawer) {
    GuiDraw.GuiShapeDrawer.drawRect(drawer, 0, 0, this.getHeight(), this.getWidth(), -1);
  }

  public boolean isRenderable() {
    return true;
  }

  public boolean isEnabled() {
    return getLayout().isEnabled();
  }

  public void setEnabled(boolean enabled) {
    getLayout().enabled = enabled;
  }

  /**
   * Position, scale and enabled state are all read from this, so it must not return null.
   */
  public abstract HudLayout getLayout();

  @Override
  public ScaledMatrixHelper getBounds() {
    return dataHolder;
  }

  public void setParentScreen(HudModule2<?> parentScreen) {
    this.parentScreen = parentScreen;
  }

  @Override
  public void setPosition(double x, double y) {
    // setPosition converts absolute coordinates through the layout, while setRawPosition clamps
    // them.
    getLayout().setPositionFromAbsolute(this, x, y);
  }

  @Override
  public void setRawPosition(double x, double y) {
    getLayout().setClampedPosition(this, x, y);
  }

  public HudModule2<?> getParentScreen() {
    return this.parentScreen;
  }

  public boolean isFocusable() {
    return true;
  }

  public int getUpdateInterval() {
    return 60;
  }
}
