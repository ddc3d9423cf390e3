/*
 * Turns mouse movement into an animated indicator for a resizable HUD element. setMouseOffset
 * stores the latest raw offsets in static fields and asks the module to retarget its two
 * Animators. A client-tick listener zeroes an axis offset once its animation has finished, so the
 * indicator drifts back toward the centre. On each layout the nested element samples both
 * animators into currentX/currentY, which also serve as the start point of the next animation, and
 * hands them to MouseStrokesRenderer together with the size and colours from settings.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

@Singleton
@ModuleDefinition(
    value = ModuleType.MOUSE_STROKES, name = @ModuleDisplay(
    value = "feather.modulename.mousestrokes",
    logo = "https://assets.cdn.example/game/mods/mousestrokes.svg",
    description = "feather.moduledescription.mousestrokes",
    categories = {ModInfo.Category.PVP, ModInfo.Category.HUD}
))
@ElementConfigs(
    configurations = @ElementConfig(configuration = MouseStrokesModule.MouseStrokesElement.class)
)
public class MouseStrokesModule extends HudContainer<MouseStrokesModule.MouseStrokesSettings> {

  // Lazily resolved handle to the module instance; setMouseOffset treats a null result as nothing
  // to update.
  private static final ServiceHandle<MouseStrokesModule> LOG = ServiceRegistry.lazyOf(MouseStrokesModule.class);

  // Static, so setMouseOffset can write the offsets without an instance; the tick listener resets
  // them to 0.
  private static double mouseOffsetX;
  private static double mouseOffsetY;
  final Animator offsetXAnimation = new Animator();
  final Animator offsetYAnimation = new Animator();
  // Written by the element's layout from the animators, and read by updateAnimations as the start
  // value of a new animation.
  float currentX;
  float currentY;
  final MouseStrokesRenderer renderer;

  @Inject
  MouseStrokesModule(ShaderLayoutManager shaderLayoutManager) {
    renderer = new MouseStrokesRenderer(shaderLayoutManager);
  }

  @Override
  public void update2() {
    // Inside the listener, finished axes are zeroed before updateAnimations runs, so the
    // recomputed target for those axes becomes the centre.
    TickEvents.CLIENT_TICK
        .register((TickEvents.TickListener) (server) -> {
          long now = System.currentTimeMillis();

          if (this.offsetXAnimation.isFinished(now)) {
            mouseOffsetX = 0;
          }

          if (this.offsetYAnimation.isFinished(now)) {
            mouseOffsetY = 0;
          }

          this.updateAnimations();
        });
  }

  // Scales the raw offsets into a clamped target and starts a 150 ms identity-eased animation from
  // the current position. It does this only when the position differs from the target and the
  // animator is not already heading there. This stops each call from restarting an animation that
  // is in flight.
  public void updateAnimations() {
    // While class_310.method_1551().field_1755 is non-null, no new animation starts.
    boolean screenOpen = class_310.method_1551().field_1755 != null;
    if (screenOpen) {
      return;
    }

    // Leaves a 7-unit margin from each edge. For example, a width of 60 gives maxX = 23, and a
    // height of 30 gives maxY = 8.
    int maxX = this.getWidth() / 2 - 7;
    int maxY = this.getHeight() / 2 - 7;

    // X is amplified 3x and Y 1.75x, both times sensitivity (0–2). With sensitivity 1, an offset
    // of (5, 20) becomes (15, 35), which clamps to (15, 8) for a 60x30 element.
    double mouseX = (mouseOffsetX * 3) * (1 * this.settings.sensitivity);
    mouseX = MathUtils.clampDouble(mouseX, -maxX, maxX);

    double mouseY = (mouseOffsetY * 1.75) * (1 * this.settings.sensitivity);
    mouseY = MathUtils.clampDouble(mouseY, -maxY, maxY);

    long now = System.currentTimeMillis();

    if (this.currentX != mouseX && (this.offsetXAnimation.targetValue == null
        || this.offsetXAnimation.targetValue.doubleValue() != mouseX)) {
      this.offsetXAnimation.animate(now, 150, this.currentX, (value) -> value, mouseX);
    }
    if (this.currentY != mouseY && (this.offsetYAnimation.targetValue == null
        || this.offsetYAnimation.targetValue.doubleValue() != mouseY)) {
      this.offsetYAnimation.animate(now, 150, this.currentY, (value) -> value, mouseY);
    }
  }

  public int getWidth() {
    return this.getSettings().width;
  }

  public int getHeight() {
    return this.getSettings().height;
  }

  // The HUD element whose size is bound to the module's settings, between 60–120 wide and 30–60
  // high.
  public class MouseStrokesElement extends ResizableElement {

    @Override
    public void layout(OverlayType mode, HudRenderState renderState) {
      long now = System.currentTimeMillis();

      // Samples the animators with 0 as the fallback value. It also stores the result, so
      // updateAnimations starts from what was last drawn.
      MouseStrokesModule.this.currentX = MouseStrokesModule.this.offsetXAnimation.getValue(now, 0f);
      MouseStrokesModule.this.currentY = MouseStrokesModule.this.offsetYAnimation.getValue(now, 0f);

      MouseStrokesModule.this.renderer.render(
          renderState.getModelRenderer(),
          renderState.wrapRenderSource(),
          this.width,
          this.height,
          MouseStrokesModule.this.currentX,
          MouseStrokesModule.this.currentY,
          MouseStrokesModule.this.settings.backgroundColor,
          MouseStrokesModule.this.settings.mainColor);
    }

    @Override
    public int getWidth() {
      // Syncs the element's own width field from settings on every read.
      return this.width = MouseStrokesModule.this.getWidth();
    }

    @Override
    public int getHeight() {
      return this.height = MouseStrokesModule.this.getHeight();
    }

    @Override
    public int getMinWidth() {
      return 60;
    }

    @Override
    public int getMaxWidth() {
      return 120;
    }

    @Override
    public int getMinHeight() {
      return 30;
    }

    @Override
    public int getMaxHeight() {
      return 60;
    }

    @Override
    public void setWidth(int width) {
      super.setWidth(width);
      // Writes the new width back to settings so the module's clamp limits follow a resize.
      MouseStrokesModule.this.getSettings().width = width;
    }

    @Override
    public void setHeight(int height) {
      super.setHeight(height);
      MouseStrokesModule.this.getSettings().height = height;
    }

    @Override
    public HudElement2 getLayoutContext() {
      return MouseStrokesModule.this.settings.anchor;
    }
  }

  // Entry point for incoming mouse movement. The values are raw offsets; scaling and clamping
  // happen in updateAnimations.
  public static void setMouseOffset(double mouseOffsetX, double mouseOffsetY) {
    MouseStrokesModule.mouseOffsetX = mouseOffsetX;
    MouseStrokesModule.mouseOffsetY = mouseOffsetY;

    MouseStrokesModule mouseStrokesModule = LOG.get();
    if (mouseStrokesModule != null) {
      mouseStrokesModule.updateAnimations();
    }
  }

  public static class MouseStrokesSettings extends ModuleConfig {

    @AnchorSetting(order = @SettingOrder(index = 0))
    @DefaultPosition(anchor = ScreenAnchor.TOP_CENTER, x = 0, y = 0)
    public HudElement2 anchor;

    @SettingOrder(index = 0)
    public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

    /**
     * Multiplier applied to both axes in updateAnimations.
     */
    @ValueRange(min = 0, max = 2)
    @Setting(defaultValue = "1.0", key = "sensitivity", order = @SettingOrder(index = 1), name = "feather.modules.mousestrokes.sensitivity")
    public double sensitivity;

    @SettingOrder(index = 10)
    public NamedEntry styleTitle = new NamedEntry("feather.titles.style");

    @Setting(defaultValue = "0/0/0/100", key = "backgroundColor", order = @SettingOrder(index = 11), name = "feather.commonterm.backgroundcolor")
    public Color backgroundColor;

    @Setting(defaultValue = "221/53/56", key = "mainColor", order = @SettingOrder(index = 12), name = "feather.commonterm.maincolor")
    public Color mainColor;

    @Setting(defaultValue = "60", key = "width", order = @SettingOrder(index = -90), name = "feather.modules.direction.width")
    public transient int width;

    @Setting(defaultValue = "30", key = "height", order = @SettingOrder(index = -89), name = "Height")
    public transient int height;
  }
}
