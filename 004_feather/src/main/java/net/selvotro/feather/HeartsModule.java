/*
 * Draws the player's heart bar as stacked, tinted rows through HeartRenderer. update2 registers a
 * HUD callback that arms healthBarReady and adds renderHearts to KeyBindEvents.keyPress;
 * renderHearts checks its guards, works out the bar's screen origin, applies the absorption
 * module's vertical offset and calls drawHearts. drawHearts layers rows in a fixed order: override
 * colour, health layers above 20, shine overlay, hardcore tint, and absorption last when it shares
 * the bar. Layer colours come from the twelve settings through layerOptions, chosen by how many
 * multiples of 20 the health has passed.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Singleton
@FeatherModule(
    type = ModuleType.HEARTS,
    details =
        @ModuleDetails(
            nameKey = "feather.modulename.hearts",
            iconUrl = "https://assets.feathercdn.net/game/mods/hearts.svg",
            descriptionKey = "feather.moduledescription.hearts"))
public class HeartsModule extends ToggleableModule<HeartsModule.HeartsSettings> {

  /**
   * Resolved lazily through ElementRegistry and read on each renderHearts call for its load state
   * and vertical offset.
   */
  private static final ElementSupplier<AbsorptionModule> absorptionModule = ElementRegistry.lazyOf(AbsorptionModule.class);
  private static final int HARDCORE_COLOR = 0xFF600707;
  private static final int ABSORPTION_COLOR = 0xFFFFDA13;

  private final class_310 minecraft;
  private final GuiRenderManager guiGraphics;
  /**
   * Each supplier reads context.layerN when called, so changed settings are seen without
   * rebuilding the list; index 0 maps to layer1 and index 11 to layer12.
   */
  private final List<Supplier<ChromaColor>> layerOptions =
      Arrays.asList(
          () -> context.layer1,
          () -> context.layer2,
          () -> context.layer3,
          () -> context.layer4,
          () -> context.layer5,
          () -> context.layer6,
          () -> context.layer7,
          () -> context.layer8,
          () -> context.layer9,
          () -> context.layer10,
          () -> context.layer11,
          () -> context.layer12);
  /**
   * Set by the HUD callback; nothing in this class clears it, so once the HUD has rendered,
   * renderHearts stays enabled.
   */
  private boolean healthBarReady;

  @Inject
  HeartsModule(class_310 minecraft, GuiRenderManager guiGraphics) {
    this.minecraft = minecraft;
    this.guiGraphics = guiGraphics;
  }

  @Override
  public void update2() {
    // The callback only arms healthBarReady and returns PASS, so it cancels nothing.
    HudRenderEvents.cancellableRenderers.add((graphics, tickDelta) -> {
      healthBarReady = true;
      return Verdict.PASS;
    });

    KeyBindEvents.keyPress.add(this::renderHearts);
  }

  public int getHeartRows() {
    // Rows of 20 half-hearts: capped max value plus, when absorption has its own bar, the
    // absorption value, over 20 rounded up; e.g. 20 and 8 with sameBarAbsorption off give ceil(28
    // / 20) = 2, and with it on give 1.
    return (int) Math.ceil((Math.min(minecraft.field_1724.method_6063(), 20.0) + (context.sameBarAbsorption ? 0.0 : minecraft.field_1724.method_6067())) / 20.0);
  }

  public boolean renderHearts() {
    if (!isLoaded()) {
      return false;
    }

    class_1657 player = minecraft.field_1724;
    // Any failed guard returns false without drawing; true is returned only after drawHearts has
    // run.
    if (!healthBarReady || player == null || player.method_68878() || !minecraft.field_1761.method_2908()) {
      return false;
    }

    double scaledWidth = WindowHelper.getScaledWidth();
    double scaledHeight = WindowHelper.getScaledHeight();

    int totalAbsorptionRows = 0;

    double maxX = scaledWidth / 2.0;
    double maxY = scaledHeight;

    // The bar starts 91 pixels left of the screen centre; e.g. scaled width 427 gives floor(213.5)
    // - 91 = 122.
    int xOffsetLeft = (int) Math.floor(maxX) - 91;
    // With totalAbsorptionRows at 0 the row term is (0 - 1) * max(12, 3) = -12, so this reduces to
    // floor(height - 37) - 2; a scaled height of 240 gives 201.
    int yOffsetLeft = (int) Math.floor(maxY - 39 - (totalAbsorptionRows - 1) * Math.max(10 - (totalAbsorptionRows - 2), 3) - 10) - 2;

    GuiMatrixStack matrices = new GuiMatrixStack();

    final AbsorptionModule absorptionModule1 = absorptionModule.get();
    if (absorptionModule1.isLoaded()) {
      // Shifts every heart drawn below by the absorption module's vertical offset while that
      // module is loaded.
      matrices.translate6(0, absorptionModule1.verticalOffset);
    }

    drawHearts(matrices, xOffsetLeft, yOffsetLeft);
    return true;
  }

  @Override
  public void onTick() {
    super.onTick();
  }

  private void drawHearts(GuiMatrixStack matrices, int x, int y) {
    class_1657 player = minecraft.field_1724;
    float maxHealth = player.method_6063();
    float health = player.method_6032();
    int healthCeil = (int) Math.ceil(health);
    float absorptionAmount = player.method_6067();
    boolean isHardcore = player.field_6002.method_8401().method_152();
    boolean exposeStatus = shouldExposeStatusEffect();

    int blinkIndex = -1;
    if (player.method_6059(class_1294.field_5924)) {
      int k = minecraft.field_1705.method_1738();
      // Wraps the value from method_1738 to capped max health plus 5, e.g. 0 to 24 for max health
      // 20; getHealthOffset lifts only indexes below 10 there, so 10 of the 25 values lift a
      // heart.
      blinkIndex = (int) k % (int) Math.ceil(Math.min(maxHealth, 20) + 5);
    }

    // Base
    int absorptionRowOffset = 0;
    // Half-hearts in the base row, capped at 20, one row of 10 hearts.
    int healthRows = Math.min((int) Math.ceil(health), 20);

    if (context.overrideDefaultColor) {
      // Uses sheet column 9 instead of 0 when shouldExposeStatusEffect is true; the row starts at
      // half-heart 0.
      HeartRenderer.drawHealthRow(guiGraphics, matrices, player, x, y, exposeStatus ? 9 : 0, 0, context.overrideColor.getCurrentRgb(), true, true, 0, healthRows, absorptionRowOffset, blinkIndex);
    }

    // Layered (Health higher than 20)
    if (healthCeil > 20) {
      // healthTemp is what spills into the current layer; e.g. 47 gives 7, drawn in layer2's
      // colour over half-hearts 0 to 6, with layer1 filling half-hearts 7 to 19 beside it.
      int healthTemp = healthCeil % 20;
      ChromaColor layerColor = getLayerOption(0, healthCeil);

      if (hasLayer(-1, healthCeil)) {
        ChromaColor prevLayerColor = getLayerOption(-1, healthCeil);
        // Passing healthTemp / 2 as the offset base keeps each heart's index equal to its slot,
        // e.g. slot 3 for a start of 7.
        HeartRenderer.drawHealthRow(guiGraphics, matrices, player, x, y, exposeStatus ? 9 : 0, 0, prevLayerColor.getCurrentRgb(), true, true, healthTemp, 20 - healthTemp, healthTemp / 2, blinkIndex);
      }

      // At exact multiples of 20 healthTemp is 0, so this call draws nothing and only the previous
      // layer's full row shows.
      HeartRenderer.drawHealthRow(guiGraphics, matrices, player, x, y, exposeStatus ? 9 : 0, 0, layerColor.getCurrentRgb(), true, true, 0, healthTemp, 0, blinkIndex);
    }

    // Alternative shine pixel
    if (context.shinePixel) {
      // Overlay from sheet column 18 over the same half-hearts as the base row.
      HeartRenderer.drawHealthRow(guiGraphics, matrices, player, x, y, 18, 0, 0xFFFFFFFF, true, true, 0, healthRows, absorptionRowOffset, blinkIndex);
    }

    // Hardcore Hearts
    if (isHardcore) {
      // Overlay from sheet column 27 in HARDCORE_COLOR over the same half-hearts as the base row.
      HeartRenderer.drawHealthRow(guiGraphics, matrices, player, x, y, 27, 0, HARDCORE_COLOR, true, true, 0, healthRows, absorptionRowOffset, blinkIndex);
    }

    // With sameBarAbsorption off, absorption is left off this bar, and getHeartRows counts it as
    // extra rows instead.
    if (!context.sameBarAbsorption) return;

    // Absorption
    int absorptionRows = Math.min((int) Math.ceil(absorptionAmount), 20);

    // Ends the absorption run at the capped max-health edge; e.g. max 20 and absorption 6 start at
    // 14, covering half-hearts 14 to 19 with offset index 7 for the first slot.
    int absorptionRowOffset2 = (int) Math.min(maxHealth, 20) - absorptionRows;
    HeartRenderer.drawHealthRow(guiGraphics, matrices, player, x, y, 0, 0, ABSORPTION_COLOR, true, true, absorptionRowOffset2, absorptionRows, (int) Math.floor(absorptionRowOffset2 / 2.0f), blinkIndex);
  }

  private boolean shouldExposeStatusEffect() {
    if (!context.exposeStatusEffectColor)
      return false;

    class_1657 player = minecraft.field_1724;
    // Column 9 is chosen only when the setting is on and any of these three checks on the player
    // holds.
    return player.method_40071() || player.method_6059(class_1294.field_5920) || player.method_6059(class_1294.field_5899);
  }

  private boolean hasLayer(int offset, int health) {
    // True when the layer index floor(health / 20) - 1 + offset is at least 0; e.g. health 25
    // gives index 0, so offset -1 fails and only one layered row is drawn.
    return ((int) Math.floor(health / 20f)) - 1 + offset >= 0;
  }

  private ChromaColor getLayerOption(int offset, int health) {
    int layer = (int) Math.floor(health / 20f) - 1 + offset;
    // Indexes past the last entry clamp to layer12; health 260 gives index 12, which reads index
    // 11.
    return layerOptions.get(Math.min(layer, layerOptions.size() - 1)).get();
  }

  public static class HeartsSettings extends ModuleConfig {

    @Order(0)
    public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

    /**
     * When true, absorption is drawn on the health row and left out of getHeartRows; when false,
     * drawHearts skips it.
     */
    @Option(
        key = "sameBarAbsorption",
        nameKey = "feather.modules.hearts.sameBarAbsorption",
        defaultValue = "true",
        order = @Order(1))
    public boolean sameBarAbsorption;

    /**
     * Gates the base row, which is drawn only in overrideColor.
     */
    @Option(
        key = "overrideDefaultColor",
        nameKey = "feather.modules.hearts.overrideDefaultColor",
        defaultValue = "false",
        order = @Order(2))
    public boolean overrideDefaultColor;

    /**
     * Read only when overrideDefaultColor is true, which this option depends on.
     */
    @Option(
        key = "overrideColor",
        nameKey = "feather.modules.hearts.overrideColor",
        defaultValue = "false/255/19/19",
        order = @Order(3),
        dependsOn = @DependsOn(key = "overrideDefaultColor"))
    public ChromaColor overrideColor;

    /**
     * Adds the sheet-column-18 overlay row.
     */
    @Option(
        key = "shinePixel",
        nameKey = "feather.modules.hearts.shinePixel",
        defaultValue = "true",
        order = @Order(4))
    public boolean shinePixel;

    /**
     * Lets shouldExposeStatusEffect switch the base row to sheet column 9.
     */
    @Option(
        key = "exposeStatusEffectColor",
        nameKey = "feather.modules.hearts.exposeStatusEffectColor",
        defaultValue = "true",
        order = @Order(5))
    public boolean exposeStatusEffectColor;

    @Order(10)
    public NamedEntry healthLayersTitle = new NamedEntry("feather.titles.healthLayers");

    /**
     * layer1 colours current health 21 to 39 and fills the background row for 40 to 59.
     */
    @Option(key = "layer1", nameKey = "feather.common.number.1", defaultValue = "false/255/136/17", order = @Order(11))
    public ChromaColor layer1;
    @Option(key = "layer2", nameKey = "feather.common.number.2", defaultValue = "false/255/255/17", order = @Order(12))
    public ChromaColor layer2;
    @Option(key = "layer3", nameKey = "feather.common.number.3", defaultValue = "false/136/255/17", order = @Order(13))
    public ChromaColor layer3;
    @Option(key = "layer4", nameKey = "feather.common.number.4", defaultValue = "false/17/255/136", order = @Order(14))
    public ChromaColor layer4;
    @Option(key = "layer5", nameKey = "feather.common.number.5", defaultValue = "false/17/255/255", order = @Order(15))
    public ChromaColor layer5;
    @Option(key = "layer6", nameKey = "feather.common.number.6", defaultValue = "false/37/136/255", order = @Order(16))
    public ChromaColor layer6;
    @Option(key = "layer7", nameKey = "feather.common.number.7", defaultValue = "false/17/17/255", order = @Order(17))
    public ChromaColor layer7;
    @Option(key = "layer8", nameKey = "feather.common.number.8", defaultValue = "false/136/17/255", order = @Order(18))
    public ChromaColor layer8;
    @Option(key = "layer9", nameKey = "feather.common.number.9", defaultValue = "false/255/17/255", order = @Order(19))
    public ChromaColor layer9;
    @Option(key = "layer10", nameKey = "feather.common.number.10", defaultValue = "false/255/42/136", order = @Order(20))
    public ChromaColor layer10;
    @Option(key = "layer11", nameKey = "feather.common.number.11", defaultValue = "false/211/38/3", order = @Order(21))
    public ChromaColor layer11;
    /**
     * Also used for every layer index above 11.
     */
    @Option(key = "layer12", nameKey = "feather.common.number.12", defaultValue = "true/255/19/19", order = @Order(22))
    public ChromaColor layer12;
  }
}
