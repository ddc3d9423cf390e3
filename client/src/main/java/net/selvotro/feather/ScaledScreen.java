/*
 * A RenderScene drawn over the game window at an adjustable layout scale, driven by game input and
 * frame events. registerListeners subscribes move, screen-change, click, resize, key and char
 * events, plus the frame-start and gui-end hooks, all into one HandleGroup. The subscribed flag
 * records whether that full set is active. The logical size is the framebuffer size divided by the
 * scale, mouse positions are converted into that space, and submit scales the draw matrix by the
 * same factor. suspend, close and reinitialize drop subscriptions, and resume restores the full
 * set only when the flag is false.
 */
package net.selvotro.feather;

import java.util.function.DoubleSupplier;

import net.minecraft.class_437;

public class ScaledScreen extends RenderScene implements AutoCloseable {

  private final HandleGroup subscriptions = new HandleGroup();
  private boolean subscribed;
  /**
   * Defaults to 1 and is replaced by setScale. getLayoutScale treats any result that is not above
   * zero as 1.
   */
  private DoubleSupplier scaleSupplier = () -> 1.0;

  public ScaledScreen() {
    registerListeners();
    resize(WindowInfo.getFramebufferWidth(), WindowInfo.getFramebufferHeight());
  }

  private void registerListeners() {
    // Closing first drops any handles already held, so registering again never leaves duplicate
    // listeners.
    subscriptions.close();
    subscriptions.addHandle(
      MoveListener.moveEvent.register((MoveListener) this::handleMove));
    subscriptions.addHandle(ScreenEvents2.CHANGE_SCREEN_EVENT
      .register((ScreenEvents2.ScreenChangeListener) this::onScreenChange));
    subscriptions.addHandle(
      ClickListener.EVENT.register((ClickListener) this::handleClick));
    subscriptions.addHandle(
      ResizeListener.RESIZE_LISTENERS.register((ResizeListener) this::resize));
    subscriptions.addHandle(InputEvents.cancelableKeyEvents
      .register((InputEvents.CancelableKeyInputListener) this::onKeyPressed));
    subscriptions.addHandle(InputEvents.charEvents
      .register((InputEvents.CharTypedListener) this::onCharTyped));
    registerExtraListeners();
    subscribed = true;
  }

  @Override
  public void suspend() {
    super.suspend();
    subscriptions.close();
    subscribed = false;
  }

  @Override
  public void resume() {
    if (!subscribed) {
      registerListeners();
    }
    super.resume();
  }

  @Override
  public void close() {
    super.close();
    subscriptions.close();
    subscribed = false;
  }

  public void reinitialize() {
    // Only the frame and gui hooks are added back here, and subscribed becomes false, so input
    // events stay off until resume. resume's registerListeners then closes these hooks and
    // subscribes the full set again.
    awaitFlowFrame();
    subscriptions.close();
    registerExtraListeners();
    subscribed = false;
    resetInput();
    flushInput();
  }

  /**
   * Protected so subclasses can add their own hooks. It is also the only set of subscriptions that
   * reinitialize adds back.
   */
  protected void registerExtraListeners() {
    subscriptions.addHandle(FrameRenderCallback.startEvent
      .register((FrameRenderCallback) this::resetStage));
    subscriptions.addHandle(Events3.guiEnd
      .register((Events3.Listener) ctx -> submit(ctx.get(GuiContext.class))));
  }

  public void onScreenChange(class_437 screen) {
    awaitFlowFrame();
    resetInput();
    flushInput();
  }

  @Override
  public boolean handleMove(float mouseX, float mouseY) {
    // With no screen open, the move is not forwarded. Otherwise the position is mapped from scaled
    // window units to layout units. For example, x 100 with framebuffer width 1920, scaled width
    // 960 and layout scale 1.5 reaches the scene as 100 × 1920 / 960 / 1.5 ≈ 133.3.
    if (MinecraftHelper.getCurrentScreen() == null) {
      return false;
    } else {
      float layoutScale = getLayoutScale();
      return super.handleMove(
        mouseX * WindowInfo.getFramebufferWidth()
          / WindowInfo.getScaledWidth() / layoutScale,
        mouseY * WindowInfo.getFramebufferHeight()
          / WindowInfo.getScaledHeight() / layoutScale);
    }
  }

  public boolean onCharTyped(char character, int keyCode) {
    if (MinecraftHelper.getCurrentScreen() == null) {
      return false;
    } else {
      return super.handleChar(character);
    }
  }

  public boolean onKeyPressed(int key, int scanCode, int action, int mods) {
    if (MinecraftHelper.getCurrentScreen() == null) {
      return false;
    } else {
      // Converts the key code to the common code the scene uses. Any action other than the two
      // listed, such as a release, is sent as UP.
      int mappedKey = KeyCodeMappings.fromKeyCode(key).getCommonKeyCode();
      // 1 = press, 2 = repeat
      boolean isDown = action == 1 || action == 2;
      FlowEventProcessor.KeyState state =
        isDown ? FlowEventProcessor.KeyState.DOWN
               : FlowEventProcessor.KeyState.UP;
      return super.handleKey(mappedKey, state);
    }
  }

  @Override
  protected boolean handleClick(MouseClickInfo clickInfo) {
    return MinecraftHelper.getCurrentScreen() == null ? false
                                                      : super.handleClick(
                                                        clickInfo);
  }

  @Override
  public void resize(int width, int height) {
    // The width and height arguments are ignored, and the size is recomputed from the framebuffer.
    // At 1920×1080 and scale 1.75 this gives ceil(1097.1) = 1098 by ceil(617.1) = 618, so rounding
    // up keeps the scaled scene covering the whole window. The resize is skipped while the scene
    // has a hand-off thread.
    if (!this.hasHandOffThread()) {
      float layoutScale = this.getLayoutScale();
      super.resize(
        (int) Math.ceil(WindowInfo.getFramebufferWidth() / layoutScale),
        (int) Math.ceil(WindowInfo.getFramebufferHeight() / layoutScale));
    }
  }

  public void setScale(DoubleSupplier scale) {
    this.scaleSupplier = scale;
    // resize ignores these zero arguments and recomputes the size from the new scale.
    this.resize(0, 0);
  }

  @Override
  public float getGuiScale() {
    return this.getLayoutScale();
  }

  protected float getLayoutScale() {
    float scale = (float) this.scaleSupplier.getAsDouble();
    // Zero, negative and NaN values all fail the comparison and fall back to 1, so the later
    // divisions never divide by zero.
    return scale > 0.0F ? scale : 1.0F;
  }

  @Override
  protected void onFrameStart() {
    float scale = this.getLayoutScale();
    int width = (int) Math.ceil(WindowInfo.getFramebufferWidth() / scale);
    int height = (int) Math.ceil(WindowInfo.getFramebufferHeight() / scale);
    // Resizes only when the computed size has changed. Because it calls the parent directly, this
    // path is not skipped by the hand-off-thread check in resize.
    if (width != this.getWidth() || height != this.getHeight()) {
      super.resize(width, height);
    }
  }

  @Override
  protected void submit(GuiContext drawContext) {
    // With a render target, the scene is passed on unchanged. Otherwise the size is synced first,
    // and unless the scale is exactly 1, the draw is wrapped in a scaled matrix. The matrix is
    // popped in finally, so a draw that throws still leaves the stack balanced.
    if (this.hasRenderTarget()) {
      super.submit(drawContext);
    } else {
      this.onFrameStart();
      float scale = this.getLayoutScale();
      if (scale == 1.0F) {
        super.submit(drawContext);
      } else {
        ZLayerMatrixStack matrixStack = drawContext.getMatrixStack();
        matrixStack.pushMatrix();
        matrixStack.scale(scale, scale);

        try {
          super.submit(drawContext);
        } finally {
          matrixStack.popMatrix();
        }
      }
    }
  }
}
