/*
 * Mirrors slots 9 through 35 of the player's container (field_7498) as a grid of small slot
 * widgets inside a resizable panel. onClose creates the panel and calls rebuildSlots, which makes
 * one holder and one preview widget per slot. layoutWidgets then positions the holders by
 * orientation, and updateBackgrounds styles them from the settings. Because rebuildSlots
 * dereferences layout, onClose must have run before initialize. Player-ready events, updates to
 * the player's container and reloads only set needsRefresh; the next end-of-tick pass while the
 * module is enabled refreshes every slot once.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.InventoryModule.InventorySettings;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@HudModule(
    hudElements = {@ModuleInfo3(moduleClass = InventoryHUD.PreviewLayer.class)},
    disableMode = HudModule.DisableMode.ONLY_HUD_ELEMENT)
public class InventoryHUD extends HudModule2 implements RenderPipeline4 {

  static final Logger log = LoggerFactory2.createAllLevelLogger("InventoryHUD");

  // Used only by the preview, where each slot whose index % 4 equals 3 is left without a sample
  // item.
  protected static final int PREVIEW_COLUMNS = 4;
  protected static final int PREVIEW_ROWS = 2;

  protected boolean visible = true;
  protected ResizablePanel layout;
  private final class_310 client;
  final List<PreviewSlotWidget> slots = new ArrayList<>();
  final List<class_1799> previewStacks = new ArrayList<>();

  // Written by event callbacks and cleared by the tick handler, so many triggers in one tick
  // collapse into a single refresh.
  protected boolean needsRefresh = false;

  @Inject
  InventoryHUD(final class_310 minecraft) {
    this.client = minecraft;
  }

  @Override
  public boolean isValid() {
    // Visibility lives in the settings' inventoryHud position object, the same object
    // PreviewLayer.getConfig returns and syncConfig copies from.
    return this.getShader().inventoryHud.enabled;
  }

  @Override
  public void setVisible(final boolean enabled) {
    this.getShader().inventoryHud.enabled = enabled;
  }

  @Override
  public void initialize() {
    this.rebuildSlots();

    // A newly ready player gets freshly built widgets bound to its own container slots.
    PlayerHandlerListener.readyEvent.register(
        (player, level) -> {
          this.rebuildSlots();
          this.needsRefresh = true;
        });
    ScreenUpdateListener.updateEvent.register(
        (screen) -> {
          // A null player, or an update for any other screen, is ignored.
          if (this.client.field_1724 == null || screen != this.client.field_1724.field_7498) return;
          this.needsRefresh = true;
        });
    TickEvents.TICK_LISTENERS.register(
        phase -> {
          // Refreshing waits for the non-START phase. The flag is cleared before refreshing, so a
          // trigger that arrives during the refresh schedules another pass.
          if (phase == TickEvents.Phase.START) return;
          if (!this.isEnabled3()) return;
          if (!needsRefresh) return;
          needsRefresh = false;
          this.refreshSlots();
        });
  }

  protected void layoutWidgets() {
    final boolean vertical =
        ((InventorySettings) config).inventoryHudOrientation == InventorySettings.Orientation.VERTICAL;

    int main = 104;
    int side = 32;

    // Final panel size is 112 by 40 when horizontal and 40 by 112 when vertical.
    main += 8;
    side += 8;

    layout.setWidth(vertical ? side : main);
    layout.setHeight(vertical ? main : side);

    for (int i = 0; i < layout.getChildCount(); i++) {
      final Widget child = layout.getChild(i);
      final int x = i % 9;
      // Column is i % 9 and row is i / 9; vertical layout reverses the rows (2, 1, 0). Offsets are
      // 2 + index × 12, so i = 0 lands at (2, 2) horizontally and at x 26, y 2 vertically.
      final int y = (vertical ? 2 : 0) + (vertical ? -1 : 1) * (i / 9);

      final int mainOffset = 2 + x * 12;
      final int sideOffset = 2 + y * 12;
      if (vertical) {
        child.setOffsetX(sideOffset);
        child.setOffsetY(mainOffset);
      } else {
        child.setOffsetX(mainOffset);
        child.setOffsetY(sideOffset);
      }
    }

    // Restyles after every layout, so rebuilt holders pick up the current background settings.
    this.updateBackgrounds();
  }

  protected void rebuildSlots() {
    // With no player, each widget gets a null slot.
    final class_1657 player = this.client.field_1724;
    layout.removeAllChildren();
    slots.clear();

    // Indices 9 through 35 give 27 widgets, which layoutWidgets arranges as three lines of nine.
    for (int i = 9; i < 36; i++) {
      final PreviewSlotWidget w =
          new PreviewSlotWidget(
              player != null ? player.field_7498.method_7611(i) : null,
              new ColoredSprite(0, 0, 0, 0),
              8f,
              8f);
      this.slots.add(w);
      // Each 8×8 preview widget sits at offset 2 inside a 12×12 holder that carries the slot
      // background. layoutWidgets and updateBackgrounds act on these holders, not on the inner
      // widgets.
      final Widget holder = new Widget(new TexturelessBackground(), 8f + 4f, 8f + 4f);
      holder.addChild(w);
      w.setOffset(2f, 2f);
      layout.addChild(holder);
    }

    this.layoutWidgets();

    // New widgets receive their stacks on the next end-of-tick pass rather than here.
    this.needsRefresh = true;
  }

  public void refreshSlots() {
    for (PreviewSlotWidget s : slots) {
      s.refreshStack();
    }
  }

  protected void updateBackgrounds() {
    for (int i = 0; i < layout.getChildCount(); i++) {
      final Widget child = layout.getChild(i);

      final ColoredSprite background;
      // An existing holder background is restyled in place. A new one is attached only if slot
      // backgrounds are enabled, and disabling them detaches it.
      if (child.hasBackground()) {
        background = child.getBackground();
      } else {
        background = new TexturelessBackground();
      }

      background.setColor(((InventorySettings) config).inventoryHudSlotBackgroundColor);

      if (((InventorySettings) config).inventoryHudSlotBorder) {
        background.setBorder(
            true,
            ((InventorySettings) config).inventoryHudSlotBorderColor.getRGB(),
            (float) ((InventorySettings) config).inventoryHudSlotBorderThickness);
      } else {
        background.setShowBorder(false);
      }

      if (((InventorySettings) config).inventoryHudSlotBackground) {
        child.setBackground(background);
      } else {
        child.setBackground(null);
      }
    }
  }

  @Override
  public void onClose() {
    // Replaces the panel with a fresh empty one whose size limits are 0, 0, 516, 516, then
    // rebuilds all slot widgets into it.
    layout = new ResizablePanel(new TexturelessBackground(), 0, 0);
    layout.setSizeLimits(0, 0, 468 + 48, 468 + 48);
    this.rebuildSlots();
  }

  @Override
  public void onLoad() {
    super.onLoad();
    visible = true;
  }

  @Override
  public void onUnload() {
    super.onUnload();
    this.visible = false;
  }

  @Override
  public boolean isEnabled3() {
    // All three conditions must hold (loaded, the visibility setting on, and the module enabled)
    // before the tick handler refreshes.
    return visible && this.isValid() && ((InventorySettings) config).enabled;
  }

  @Override
  public boolean isDirty() {
    return visible;
  }

  @Override
  public void setShader(@NotNull final InventorySettings config) {
    // Both the superclass and this field take the settings. Backgrounds are restyled at once only
    // after render initialization; otherwise the next layoutWidgets call applies them.
    super.setConfig(config);
    this.config = config;
    if (this.isRenderInitialized()) {
      this.updateBackgrounds();
    }
  }

  @Override
  public void onReload() {
    super.onReload();
    // May run before render initialization, when the widgets don't exist yet;
    // rebuildSlots lays them out once they do.
    if (this.isRenderInitialized()) {
      this.layoutWidgets();
    }

    this.needsRefresh = true;
  }

  @Override
  @NotNull
  public InventorySettings getShader() {
    return (InventorySettings) config;
  }

  @Override
  public void setConfig(@NotNull final ModuleConfig xlh1) {
    // The generic setter funnels through setShader, so any config that is not InventorySettings
    // fails the cast.
    this.setShader((InventorySettings) xlh1);
  }

  @Override
  @NotNull
  public ModuleConfig getConfig() {
    return getShader();
  }

  // Renders the shared panel as a cached overlay and, in the MOD_LAYOUT layer only, temporarily
  // fills the slots with sample stacks.
  public class PreviewLayer extends CachedOverlayWidget {
    @Override
    public void renderWidget(final OverlayType layer, final GuiContext stack) {
      if (layer != OverlayType.MOD_LAYOUT) {
        super.renderWidget(layer, stack);
        return;
      }
      // Samples are built lazily on the first layout render. If construction throws, the list is
      // cleared so a later render retries, and this frame renders without samples.
      if (previewStacks.isEmpty()) {
        try {
          previewStacks.add(new class_1799(class_1802.field_8802));
          previewStacks.add(new class_1799(class_1802.field_8102));
          previewStacks.add(new class_1799(class_1802.field_8107, 32));
          previewStacks.add(new class_1799(class_1802.field_8463, 8));
          previewStacks.add(new class_1799(class_1802.field_8634, 16));
          previewStacks.add(new class_1799(class_1802.field_20412, 64));
        } catch (Exception e) {
          previewStacks.clear();
          log.error("Couldn't create inventory HUD preview items", e);
          super.renderWidget(layer, stack);
          return;
        }
      }

      for (int i = 0; i < slots.size(); i++) {
        final PreviewSlotWidget w = slots.get(i);
        // Cycles through the six samples and sets class_1799.field_8037 in each slot with index %
        // 4 equal to 3. For example, slot 0 gets sample 0, slot 3 gets field_8037 and slot 4 gets
        // sample 4.
        w.setPreviewStack(
            (i % PREVIEW_COLUMNS) == PREVIEW_COLUMNS - 1
                ? class_1799.field_8037
                : previewStacks.get(i % previewStacks.size()));
      }

      try {
        super.renderWidget(layer, stack);
      } finally {
        // The finally block clears the preview stacks even if rendering throws, so real slots
        // never keep sample items.
        slots.forEach((it) -> it.setPreviewStack(null));
      }
    }

    @Override
    public int getRefreshRate() {
      return 20;
    }

    BackgroundConfig style = new BackgroundConfig();

    @Override
    public boolean isCacheable() {
      // Direct rendering turns caching off and routes each render through drawLayer.
      return !((InventorySettings) InventoryHUD.this.config).inventoryHudDirectRender && super.isCacheable();
    }

    @Override
    public void renderLayer(final OverlayType layer) {
      if (((InventorySettings) InventoryHUD.this.config).inventoryHudDirectRender) {
        this.drawLayer(layer);
      } else {
        super.renderLayer(layer);
      }
    }

    @Override
    public ResizablePanel getMainWidget() {
      return layout;
    }

    @Override
    public void drawLayer(final OverlayType layer) {
      this.applyPreview(layer == OverlayType.MOD_LAYOUT);
    }

    private void applyPreview(final boolean mock) {
      setAlpha(1F);
    }

    protected void syncConfig() {
      // Copies style and position settings into the object getStats returns; runs before each
      // countRender and is skipped until the panel exists.
      if (layout == null) return;
      style.background = ((InventorySettings) InventoryHUD.this.config).inventoryHudBackground;
      style.backgroundColor = ((InventorySettings) InventoryHUD.this.config).inventoryHudBackgroundColor;
      style.border = ((InventorySettings) InventoryHUD.this.config).inventoryHudBorder;
      style.borderThickness = ((InventorySettings) InventoryHUD.this.config).inventoryHudBorderThickness;
      style.borderColor = ((InventorySettings) InventoryHUD.this.config).inventoryHudBorderColor;
      style.anchor = ((InventorySettings) InventoryHUD.this.config).inventoryHud.anchor;
      style.enabled = ((InventorySettings) InventoryHUD.this.config).inventoryHud.enabled;
      style.relativeX = ((InventorySettings) InventoryHUD.this.config).inventoryHud.relativeX;
      style.relativeY = ((InventorySettings) InventoryHUD.this.config).inventoryHud.relativeY;
      style.scale = ((InventorySettings) InventoryHUD.this.config).inventoryHud.scale;
    }

    @Override
    public void countRender() {
      this.syncConfig();
      super.countRender();
    }

    @Override
    public BackgroundConfig getStats() {
      return style;
    }

    @Override
    public AnchoredPosition getConfig() {
      return ((InventorySettings) InventoryHUD.this.config).inventoryHud;
    }
  }
}
