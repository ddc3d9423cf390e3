/*
 * Provides a top-level widget whose size can be dragged with the mouse through optional left and
 * top handles. Each handle is a ResizeHandle child that tracks its own grab state in
 * handleHoverInput. On each fitSizeToParent the panel reads that state and, while a handle is
 * grabbed, sets its width or height from the pointer, clamped to the limits given to
 * setSizeLimits. The parent is treated as the whole window: origin zero, size from class_310's
 * window, and always hovered.
 */
package net.selvotro.feather;

import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_1;

import net.minecraft.class_310;

public class ResizablePanel extends Widget {
  private static final ValueHolder<GraphicsModule> REGISTRY_KEY =
          ModuleRegistry2.lazy(GraphicsModule.class);

  /**
   * Thickness of the visible strip inside each handle; being static, it is shared by every panel.
   */
  static int hs = 1;
  private ResizeHandle leftResizer;
  private ResizeHandle topResizer;
  private int maxWidth = Integer.MAX_VALUE;
  private int maxHeight = Integer.MAX_VALUE;
  private int minWidth;
  private int minHeight;

  /**
   * Only the left and top flags create handles; each is a 4-unit-thick child offset by -2 so it
   * straddles the panel edge, centered along that edge and faded in.
   */
  public ResizablePanel(ColoredSprite background, int width, int height, boolean top, boolean left, boolean bottom, boolean right) {
    super(background, width, height);
    ColoredSprite bg = new ColoredSprite(0.2f, 0.2f, 0.2f, 0.7f);
    if (left) {
      leftResizer = new LeftResizer(bg, 4, 0);
      leftResizer.setFitFlags(false, true);
      leftResizer.setCenterY(true);
      leftResizer.setOffsetX(-2);
      leftResizer.setExcessiveSize(0, 5f);
      leftResizer.setFade(new Fade(100L, 0f, 1f), true);
      leftResizer.enableHover();
      addChild(leftResizer);
    }
    if (top) {
      topResizer = new TopResizer(bg, 0 ,4);
      topResizer.setFitFlags(true, false);
      topResizer.setCenterX(true);
      topResizer.setOffsetY(-2);
      topResizer.setExcessiveSize(5f, 0);
      topResizer.setFade(new Fade(100L, 0f, 1f), true);
      topResizer.enableHover();
      addChild(topResizer);
    }
  }
  public ResizablePanel(ColoredSprite background, int width, int height) {
    this(background, width, height, false, false, false, false);
  }
  @Override
  protected void fitSizeToParent() {
    super.fitSizeToParent();
    if (leftResizer != null && leftResizer.isGrabbed()) {
      double x = MouseHelper.getMouseX();
      if (!rightAligned) {
        // Width follows the pointer minus offsetX; because max is applied outside min, minWidth
        // wins if it exceeds maxWidth. Example: offsetX 100 and pointer x 350 give 250, raised to
        // 300 if minWidth is 300.
        setWidth(Math.max(minWidth, Math.min(maxWidth, (float)x - offsetX)));
      } else {
        // When right-aligned, the width is measured back from the parent's width instead of from
        // the origin.
        setWidth(Math.max(minWidth, Math.min(maxWidth, getParentWidth() - (float)x - offsetX)));
      }
    }
    if (topResizer != null && topResizer.isGrabbed()) {
      double y = MouseHelper.getMouseY();
      if (!bottomAligned) {
        setHeight(Math.max(minHeight, Math.min(maxHeight, (float)y - offsetY)));
      } else {
        setHeight(Math.max(minHeight, Math.min(maxHeight, getParentHeight() - (float)y - offsetY)));
      }
    }
  }

  @Override
  public void render(GuiContext context, float alphaCoefficient) {
    super.render(context, alphaCoefficient);
    // endAllBatches on sharedListener runs after super.render returns, once per render of the
    // panel.
    sharedListener.endAllBatches();
  }

  @Override
  protected void updateHoverState() {
    super.updateHoverState();
    // idCounter is reset after every hover pass, so the next pass counts from zero.
    idCounter = 0;
  }

  @Override
  protected boolean isParentHovered() {
    return true;
  }

  @Override
  protected float getParentX() {
    return 0;
  }

  @Override
  protected float getParentY() {
    return 0;
  }

  @Override
  protected float getParentHeight() {
    return class_310.method_1551().method_22683().method_4502();
  }

  @Override
  protected float getParentWidth() {
    return class_310.method_1551().method_22683().method_4486();
  }

  protected class LeftResizer extends ResizeHandle {
    public LeftResizer(ColoredSprite sprite, int x, int y) {
      super(x, y);
      Widget w = new Widget(sprite, hs, 0f);
      w.setFitFlags(false, true);
      addChild(w);
    }
  }
  protected class TopResizer extends ResizeHandle {
    public TopResizer(ColoredSprite sprite, int x, int y) {
      super(x, y);
      Widget w = new Widget(sprite, 0f, hs);
      w.setFitFlags(true, false);
      addChild(w);
    }
  }

  protected class ResizeHandle extends Widget {
    private boolean wasDown;
    private boolean grabbed;
    public ResizeHandle(int x, int y) {
      super(null, x ,y);
    }
    @Override
    protected void handleHoverInput() {
      super.handleHoverInput();
      // A grabbed handle stays hovered even if the pointer leaves it mid-drag; the panel is marked
      // hovered on every pass, whether or not the handle is.
      hovered = hovered || grabbed;
      parent.hovered = true;
      // A grab starts only on the press edge, when the button was up on the previous pass, so a
      // press begun elsewhere and dragged onto the handle does not grab it; releasing the button
      // ends the grab.
      if (hovered && !wasDown && MouseHelper.isButtonDown(GLFW_MOUSE_BUTTON_1)) {
        grabbed = true;
      }
      if (!MouseHelper.isButtonDown(GLFW_MOUSE_BUTTON_1)) {
        grabbed = false;
      }
      wasDown = MouseHelper.isButtonDown(GLFW_MOUSE_BUTTON_1);
    }
    public boolean isGrabbed() {
      return grabbed;
    }
  }
  /**
   * The limits are stored without checks and only take effect in fitSizeToParent while a handle is
   * grabbed.
   */
  public void setSizeLimits(int minimumWidth, int minimumHeight, int maximumWidth, int maximumHeight) {
    minWidth = minimumWidth;
    minHeight = minimumHeight;
    maxWidth = maximumWidth;
    maxHeight = maximumHeight;
  }
}
