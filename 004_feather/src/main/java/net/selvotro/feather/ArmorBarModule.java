/*
 * Draws a segmented armour bar in the HUD's armour section, tinting icons by material, protection
 * enchantment, low durability, recent repair and thorns. A player-tick handler reads the four
 * armour stacks at each non-START phase, updates one private copy of the segment list per slot,
 * and records the slot's stack, damage and armour points in three shared arrays. The HUD renderer
 * reads those arrays and segment states, places the bar above the heart rows, and lays each slot's
 * visible segments along a 20-point track of half and full icons. update2 must run for either
 * handler to exist, and onTick empties the shared arrays so the next player tick refreshes every
 * slot.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Singleton
@FeatherModule(
    type = ModuleType.ARMOR_BAR,
    meta =
        @ModuleMeta(
            translationKey = "feather.modulename.armorbar",
            iconUrl = "https://assets.modcdn.example/game/mods/armorbar.svg",
            descriptionKey = "feather.moduledescription.armorbar",
            category = ModInfo.Category.PVP))
public class ArmorBarModule extends ToggleableModule<ArmorBarModule.ArmorBarSettings> {

  /**
   * Resolved on each render; when the absorption module is loaded, its absorptionOffset shifts the
   * bar before the x/y placement is applied.
   */
  private static final ElementSupplier<AbsorptionModule> absorptionSupplier =
      ElementRegistry.lazyOf(AbsorptionModule.class);

  /**
   * Multiplier brighten applies to each colour channel before clamping to 255; e.g. a channel of
   * 200 becomes (int) 219.83 = 219.
   */
  private static final double BRIGHTEN_FACTOR = 1.0991379310344827;
  /**
   * Cell size in armor_bar.png and the horizontal step between icons; drawSegment subtracts the
   * position again, so icons sit 8 pixels apart and overlap by one pixel.
   */
  private static final int SLOT_WIDTH = 9;
  private static final int SLOT_HEIGHT = 9;
  /**
   * Atlas sampled by drawSegment, addressed as 256 by 256 pixels.
   */
  public static final class_2960 TEXTURE = IdentifierFactory.create("textures/armor_bar.png");

  private final class_310 minecraft;
  private final HeartsModule hearts;

  /**
   * Tick count of the most recent repair seen by the mending layer's condition; that layer's
   * animation reads it. It is one field shared by all four slots.
   */
  private long lastDamageTime;

  @Inject
  @SuppressWarnings("ConstantConditions")
  ArmorBarModule(GuiRenderManager guiRenderManager,
                 class_310 minecraft,
                 HeartsModule hearts) {
    // Seeding with the current tick means the mending animation's 12-tick window is measured from
    // construction until the first repair is seen.
    this.lastDamageTime = TaskScheduler.getTicks();
    this.armorRenderType = FeatherRenderType.getGuiType(TEXTURE);
    this.guiRenderManager = guiRenderManager;
    this.minecraft = minecraft;
    this.hearts = hearts;
  }

  private final FeatherRenderType armorRenderType;

  private final GuiRenderManager guiRenderManager;

  /**
   * Stack reference per slot from the last player tick; identity with the current stack marks the
   * slot's colours and armour points as still valid.
   */
  private final class_1799[] lastStacks = new class_1799[4];
  /**
   * Armour points per slot, recomputed only when the slot's stack reference changes;
   * renderSegments lays these out up to a total of 20.
   */
  private final int[] armorPoints = new int[4];
  /**
   * Damage value per slot from the previous player tick; the mending condition compares against it
   * before the tick handler overwrites it.
   */
  private final int[] lastDamage = new int[4];

  /**
   * Template layers drawn over each slot in list order. The first constructor argument is stored
   * as the segment's index, while each lambda's index parameter is the armour slot passed in by
   * update. The lambdas read the settings through context at call time, so a setting change
   * applies the next time that layer updates.
   */
  @SuppressWarnings("ConstantConditions")
  private final List<ArmorSegment> segments = Arrays.asList(
      new ArmorSegment(
          0,
          ArmorBarType.EQUIPMENT,
          // only tinted when a material color applies; the tint is pre-brightened
          (stack, index) -> (context.materialColor && getMaterialColor(stack) != Color.WHITE),
          (stack, index) -> getMaterialColor(stack),
          // texture cell in armor_bar.png, counted in 9 pixel steps
          (stack, index) -> 3,
          (stack, index) -> 0),
      new AnimatedArmorSegment(
          0,
          ArmorBarType.EQUIPMENT,
          (stack, index) -> (context.protectionGlint && getProtectionColor(stack) != Color.WHITE),
          (stack, index) -> getProtectionColor(stack),
          (stack, index) -> 2,
          (stack, index) -> 0,
          // v offset by tick: 13 for the first 24 ticks of each 36 tick cycle, then ticks % 12
          ticks -> {
            // Adds 13 to the base row of 0 for 24 ticks of every 36.
            if (ticks % 36 < 24) {
              return 13;
            } else {
              // Here ticks % 36 is 24..35, so ticks % 12 runs 0..11 across the last 12 ticks; e.g.
              // ticks 30 gives 30 % 36 = 30, then 30 % 12 = 6, so the row becomes 0 + 6.
              return (int) ((ticks % 12));
            }
          }),
      new AnimatedArmorSegment(
          2,
          ArmorBarType.EQUIPMENT_DURABILITY,
          (stack, index) ->
              context.showArmorLow
                  && stack.method_7963()
                  && 1.0 - ItemRegistry.getDamage(stack) / (double) (stack.method_7936())
                      <= context.armorLowPercent,
          (stack, index) -> context.armorLowColor,
          (stack, index) -> 1,
          (stack, index) -> 1,
          ticks -> {
            // alternates every 3 ticks during the first half of each 24 tick cycle
            if (ticks % 24 >= 12) {
              // In the second half of the cycle the layer rests at its base row 1.
              return 0;
            } else {
              // E.g. ticks 7: 7 % 24 = 7 < 12, 7 / 3 = 2, 2 % 2 = 0, so -1 moves the row from 1 to
              // 0; ticks 9 gives 3 % 2 = 1 and offset 0.
              return -1 + (int) ((ticks / 3) % 2);
            }
          }),
      new AnimatedArmorSegment(
          3,
          ArmorBarType.EQUIPMENT_DURABILITY,
          // shown when the damage value dropped, i.e. the item was repaired
          (stack, index) -> {
            // This works because the tick handler writes the new damage into lastDamage only after
            // updating the segments. A slot whose stack changed is compared with the previous
            // stack's damage, so a less-damaged replacement also counts as a decrease.
            if (lastDamage[index] > stack.method_7919()) {
              // The repair time is recorded even when showMending is off, and since lastDamageTime
              // is shared, it restarts the flash window for every slot.
              this.lastDamageTime = TaskScheduler.getTicks();
              return context.showMending && stack.method_7963() ;
            }
            // Any non-decrease hides the layer, but this only re-runs when the slot's damage value
            // or stack reference has changed.
            return false;
          },
          (stack, index) -> context.mendingColor,
          (stack, index) -> 1,
          (stack, index) -> 1,
          // flashes for 12 ticks after the last repair
          ticks -> {
            // Elapsed time is measured from the last recorded repair, while the passed-in ticks
            // only set the blink phase; after 12 ticks the offset stays 0 and the row stays at 1.
            if (TaskScheduler.getTicks() - this.lastDamageTime >= 12) {
              return 0;
            } else {
              return -1 + (int) ((ticks / 3) % 2);
            }
          }),
      new ArmorSegment(
          4,
          ArmorBarType.EQUIPMENT,
          (stack, index) ->
              context.showThorns
                  && ItemRegistry.hasEnchantment(stack, class_1893.field_9097),
          (stack, index) -> (context.thornsColor),
          (stack, index) -> 4,
          (stack, index) -> 0));

  /**
   * Each copy holds its own visible, colour and texture state while sharing the template's
   * lambdas; list position matches the slot index passed to ItemRegistry.getArmorStack.
   */
  @SuppressWarnings("ConstantConditions")
  private final List<List<ArmorSegment>> segmentGroups =
      Arrays.asList(
          // one copy of the segments per armor slot
          segments.stream().map(ArmorSegment::copy).collect(Collectors.toList()),
          segments.stream().map(ArmorSegment::copy).collect(Collectors.toList()),
          segments.stream().map(ArmorSegment::copy).collect(Collectors.toList()),
          segments.stream().map(ArmorSegment::copy).collect(Collectors.toList()));

    /**
     * Registers the HUD renderer and the player-tick handler; the rest of the class runs from
     * these two callbacks.
     */
    @Override
    public void update2() {
        HudRenderEvents.renderers.register((graphics, section) -> {
            // Only the ARMOR section draws the bar.
            if (section != HudRenderEvents.HudSection.ARMOR) {
                return;
            }

            if (!this.isLoaded())
                return;

            class_1657 player = this.minecraft.field_1724;
            double width = WindowHelper.getScaledWidth();
            double height = WindowHelper.getScaledHeight();
            // Heart rows come from a sum of two player values over 20, rounded up: a sum of 20
            // gives 1 row, 24 gives 2. The hearts module's own row count overrides this when
            // loaded.
            int maxHearts = (int) Math.ceil(((double) player.method_6063() + player.method_6067()) / 20.0);
            if (this.hearts.isLoaded()) maxHearts = this.hearts.getHeartRows();

            // The left edge sits 91 pixels left of the scaled centre; e.g. width 427 gives 213 -
            // 91 = 122.
            int x = (int) Math.floor(width / 2.0) - 91;
            // Row spacing shrinks by one pixel per extra row and never drops below 3. One row puts
            // y at height - 49; three rows use spacing max(9, 3) = 9, giving height - 39 - 18 - 10
            // = height - 67.
            int y = (int) Math.floor(height - 39 - (maxHearts - 1) * Math.max(10 - (maxHearts - 2), 3) - 10.0);
            int zIndex = 400;

            final GuiMatrixStack matrices = new GuiMatrixStack();
            final AbsorptionModule absorption = absorptionSupplier.get();
            if (absorption.isLoaded()) {
                matrices.translate6(0f, absorption.absorptionOffset);
            }

            matrices.translate6(x, y);

            // Every segment's geometry is collected at this depth of 400.
            matrices.setDepth(zIndex);
            this.renderSegments(matrices);
        });

        TickEvents.playerTicks.register((phase, ticks) -> {
            // Runs only at non-START phases and only while loaded; otherwise the arrays and
            // segment states stay as they were.
            if (!isLoaded() || phase == TickEvents.TickPhase.START) return;
            for (int index = 0; index < 4; index++) {

                final class_1799 stack = ItemRegistry.getArmorStack(index);
                // This tests reference identity, not item equality: any new stack object, even of
                // the same item, forces a full refresh of this slot.
                final boolean colorsCached = this.lastStacks[index] == stack;

                // An empty slot clears its records but leaves its segment flags unchanged; with
                // zero armour points, drawSegments returns before drawing anything for it.
                if (stack == null || stack.method_7960()) {
                    this.lastStacks[index] = null;
                    this.lastDamage[index] = 0;
                    this.armorPoints[index] = 0;
                    continue;
                }

                final int currentDamage = stack.method_7919();
                // A changed damage value is what lets durability layers refresh while the stack is
                // unchanged.
                final boolean damaged = this.lastDamage[index] != currentDamage;

                for (ArmorSegment segment : segmentGroups.get(index)) {
                    // With a cached stack, EQUIPMENT layers never refresh and durability layers
                    // refresh only on a damage change; with a new stack, every layer updates.
                    if (colorsCached && segment.shouldSkip(damaged)) {
                        continue;
                    }

                    segment.update(stack, index);
                }

                // From here on the slot counts as cached until its stack reference changes or
                // onTick clears it.
                this.lastStacks[index] = stack;
                this.lastDamage[index] = currentDamage;
                // Armour points change only with the stack, so they are recomputed just for a new
                // stack reference.
                if (!colorsCached)

                    this.armorPoints[index] = (int) ItemRegistry.getArmorPoints(
                            stack,
                            ItemRegistry.getArmorSlot(index));

            }
        });
    }

    /**
     * Each onTick call empties the per-slot records, so the next player tick treats every slot as
     * holding a new stack and refreshes all layers and armour points.
     */
    @Override
  public void onTick() {
    super.onTick();
    this.clearCache();
  }

  private void clearCache() {
    for (int index = 0; index < 4; index++) {
      this.lastStacks[index] = null;
      this.lastDamage[index] = 0;
      this.armorPoints[index] = 0;
    }
  }

  /**
   * Scales each channel by BRIGHTEN_FACTOR, truncates, and caps at 255; the three-argument Color
   * constructor makes the result opaque, dropping any alpha.
   */
  private Color brighten(Color color) {
    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();

    return new Color(
        Math.min((int) (r * BRIGHTEN_FACTOR), 255),
        Math.min((int) (g * BRIGHTEN_FACTOR), 255),
        Math.min((int) (b * BRIGHTEN_FACTOR), 255));
  }

  /**
   * Maps the item returned by ShieldUtil.asShieldItem to a brightened setting colour, checking
   * gold, diamond, leather and netherite in that order; the first match wins.
   */
  @SuppressWarnings("ConstantConditions")
  private Color getMaterialColor(class_1799 stack) {
    class_1792 item = ShieldUtil.asShieldItem(stack.method_7909());
    if (item == null) {
      return Color.WHITE;
    }

    if (ItemRegistry.isGold(item)) {
      return brighten(context.goldColor);
    }

    if (ItemRegistry.isDiamond(item)) {
      return brighten(context.diamondColor);
    }

    if (ItemRegistry.isLeather(item)) {
      return brighten(context.leatherColor);
    }

    if (ItemRegistry.isNetherite(item)) {
      return brighten(context.netheriteColor);
    }

    // Returning the Color.WHITE constant itself matters, because the material layer's condition
    // tests it by reference; brighten always builds a new Color, so even a brightened white
    // setting stays visible.
    return Color.WHITE;
  }

  /**
   * Checks four enchantments in a fixed order and returns the colour tied to the first one
   * present. With none, it returns the Color.WHITE constant, which the protection layer's
   * condition tests by reference, so no glint is drawn.
   */
  @SuppressWarnings("ConstantConditions")
  public Color getProtectionColor(class_1799 stack) {
    if (ItemRegistry.hasEnchantment(stack, class_1893.field_9111)) {
      return context.allProtectionColor;
    } else if (ItemRegistry.hasEnchantment(stack, class_1893.field_9095)) {
      return context.fireProtectionColor;
    } else if (ItemRegistry.hasEnchantment(stack, class_1893.field_9107)) {
      return context.blastProtectionColor;
    } else if (ItemRegistry.hasEnchantment(stack, class_1893.field_9096)) {
      return context.projectileProtectionColor;
    }

    return Color.WHITE;
  }

  /**
   * Lays the slots end to end along a 20-point track: offset is where the current slot starts, and
   * a slot is cut to whatever room is left. E.g. points 8, 6, 5 and 3 start at 0, 8, 14 and 19,
   * and the last slot is cut from 3 to 1.
   */
  private void renderSegments(GuiMatrixStack matrices) {
    int offset = 0;
    for (int index = 0; index < 4; index++) {
      final List<ArmorSegment> segments = this.segmentGroups.get(index);
      int points = this.armorPoints[index];
      int drawn = (int) (20 - offset);
      // Once the track is full, later slots are not drawn.
      if (drawn <= 0) {
        break;
      }

      if (drawn - points <= 0) {
        points = drawn;
      }

      // Layer k is compared only with layer k of the neighbouring slots; a match tells
      // drawSegments not to add a backing full icon under the half icon on that side.
      for (int k = 0; k < segments.size(); k++) {
        final ArmorSegment segment = segments.get(k);
        if (!segment.isVisible()) continue;
        boolean leftMatch = index > 0 && this.segmentGroups.get(index - 1).get(k).isSameAs(segment);
        boolean rightMatch = index < 3 && this.segmentGroups.get(index + 1).get(k).isSameAs(segment);
        // Each layer is collected inside its own begin/end pair on the shared matrix stack.
        matrices.begin();
        matrices.push();
        segment.render(this.guiRenderManager, matrices, offset, points, leftMatch, rightMatch);
        matrices.end();
      }

      // Advances by the possibly clamped points, so the next slot starts where this one ended.
      offset += points;
    }
  }

  /**
   * Selects the part of a 9-pixel icon cell that is drawn: the left or right 4-pixel half, or the
   * whole cell.
   */
  enum BarSide {
    LEFT,
    RIGHT,
    FULL
  }

  /**
   * Sets the refresh policy in shouldSkip: EQUIPMENT layers depend only on the stack, while
   * EQUIPMENT_DURABILITY layers also depend on its damage.
   */
  enum ArmorBarType {
    EQUIPMENT,
    EQUIPMENT_DURABILITY
  }

  /**
   * Decides a layer's visibility for a stack in a given slot; update calls it only for non-null
   * stacks.
   */
  interface RenderCondition {
    boolean shouldRender(class_1799 stack, int index);
  }

  interface ColorProvider {
    Color color(class_1799 stack, int index);
  }

  /**
   * Returns a cell column or row in armor_bar.png, which drawSegment multiplies by 9.
   */
  interface TextureProvider {
    int texture(class_1799 stack, int index);
  }

  /**
   * Maps the scheduler tick count to an offset added to the texture row on every read.
   */
  interface AnimationProvider {
    int animate(long ticks);
  }

  /**
   * Queues one icon, or one half icon, at a slot position in 8-pixel steps; with doFull set, a
   * half icon is followed by a full icon from cell (0, 0) in the same colour at the same position.
   */
  private static void drawSegment(
      GuiRenderManager inst,
      GuiMatrixStack matrices,
      int position,
      int textureU,
      int textureV,
      int color,
      BarSide side,
      boolean doFull) {

    boolean half =
        side == BarSide.LEFT
            || side == BarSide.RIGHT;

    // Half icons are 4 wide. The 4 in iconHeight also serves as the texture width and the
    // right-half U shift, while the drawn height stays 9.
    int iconWidth = half ? 4 : SLOT_WIDTH;
    int iconHeight = half ? 4 : SLOT_HEIGHT;
    // E.g. position 3 as RIGHT gives 3 * 9 + 4 - 3 = 28, so the right half lands 4 pixels into an
    // icon starting at 24.
    int drawX = position * SLOT_WIDTH + (side == BarSide.RIGHT ? iconWidth : 0) - position;
    int uOffset = side == BarSide.RIGHT ? iconHeight : 0;
    // Samples a region iconHeight wide and 9 high at (textureU * 9 + uOffset, textureV * 9) in the
    // 256 by 256 atlas, tinted with the ARGB colour.
    DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault()
            .setFill(new TexturedRect2(TEXTURE, textureU * SLOT_WIDTH + uOffset, textureV * SLOT_HEIGHT, iconHeight, SLOT_HEIGHT, 256, 256, color))
            .build();

    inst.collectGeometry(new StyledElement(RenderLayer.HUD, new MatrixHolder(matrices), drawX, 0, 0, iconWidth, SLOT_HEIGHT, style));

    // The recursive call uses FULL with doFull false, so it draws once and never recurses further.
    if (doFull && half) {
      drawSegment(inst, matrices, position, 0, 0, color, BarSide.FULL, false);
    }
  }

  /**
   * Converts a run of count points starting at point offset into icons of two points each: a
   * leading right half when offset is odd, then full icons, then a trailing left half when one
   * point remains. E.g. offset 3 and count 6 give a right half at position 1, full icons at 2 and
   * 3, and a left half at 4, covering points 3 through 8.
   */
  static void drawSegments(
      GuiRenderManager inst,
      GuiMatrixStack matrices,
      int textureU,
      int textureV,
      int color,
      boolean left,
      boolean right,
      int offset,
      int count) {
    // A slot with no points draws nothing.
    if (count < 1) {
      return;
    }

    int start = Math.floorDiv(offset, 2);
    // The backing full icon is added unless the left neighbour's matching layer is the same.
    if (offset % 2 == 1) {
      drawSegment(inst, matrices, start, textureU, textureV, color, BarSide.RIGHT, !left);

      // move after half index
      start++;
      // use one point
      count--;
    }

    // each full icon covers two points
    int singles = Math.floorDiv(count, 2);

    for (int i = 0; i < singles; i++) {
      drawSegment(inst, matrices, start + i, textureU, textureV, color, BarSide.FULL, false);
    }

    // A trailing half is likewise backed unless the right neighbour's matching layer is the same.
    if (count % 2 == 1) {
      drawSegment(inst, matrices, start + singles, textureU, textureV, color, BarSide.LEFT, !right);
    }
  }

  /**
   * One tint layer for one armour slot: update stores the visibility, colour and cell the
   * providers choose for a stack, and render draws them over the slot's point range.
   */
  public static class ArmorSegment {
    RenderCondition condition;
    ColorProvider colorProvider;
    TextureProvider textureUProvider;
    TextureProvider textureVProvider;

    // defaults non-visible
    Color color = Color.WHITE;
    int textureU = 0;
    int textureV = 0;
    boolean visible = false;
    ArmorBarType type;
    /**
     * Set by the constructor and returned by getIndex; the slot passed to the providers comes from
     * update instead.
     */
    int index;

    public ArmorSegment(
        int index,
        ArmorBarType type,
        RenderCondition condition,
        ColorProvider colorProvider,
        TextureProvider textureUProvider,
        TextureProvider textureVProvider) {
      this.index = index;
      this.type = type;
      this.condition = condition;
      this.colorProvider = colorProvider;
      this.textureUProvider = textureUProvider;
      this.textureVProvider = textureVProvider;
    }

    /**
     * Colour and cells are refreshed only while visible, so a hidden layer keeps the values from
     * its last visible update.
     */
    public void update(class_1799 stack, int slot) {
      if (stack == null) {
        this.visible = false;
        return;
      }
      this.visible = condition.shouldRender(stack, slot);
      if (this.visible) {
        this.color = colorProvider.color(stack, slot);
        this.textureU = textureUProvider.texture(stack, slot);
        this.textureV = textureVProvider.texture(stack, slot);
      }
    }

    public boolean isVisible() {
      return this.visible;
    }

    /**
     * True means the tick handler may leave this layer unchanged for a cached stack; e.g. a
     * durability layer returns true when damage is unchanged and false when it changed.
     */
    public boolean shouldSkip(boolean damaged) {
      return this.type == ArmorBarType.EQUIPMENT
          || (!damaged && this.type == ArmorBarType.EQUIPMENT_DURABILITY);
    }

    public int getIndex() {
      return this.index;
    }

    public Color getColor() {
      return this.color;
    }

    public int getTextureU() {
      return this.textureU;
    }

    public int getTextureV() {
      return this.textureV;
    }

    /**
     * Draws with getTextureV, so an animated layer gets its current offset at draw time.
     */
    public void render(
        GuiRenderManager inst,
        GuiMatrixStack matrices,
        int offset,
        int count,
        boolean left,
        boolean right) {
      ArmorBarModule.drawSegments(
          inst,
          matrices,
          this.getTextureU(),
          this.getTextureV(),
          this.getColor().getRGB(),
          left,
          right,
          offset,
          count);
    }

    /**
     * Visibility is part of the match, so a hidden neighbour never suppresses a backing icon.
     * Colours are compared by value.
     */
    public boolean isSameAs(ArmorSegment segment) {
      return (segment.isVisible() == this.isVisible()
          && segment.getTextureU() == this.getTextureU()
          && segment.getTextureV() == this.getTextureV()
          && segment.getColor().equals(this.getColor()));
    }

    /**
     * The copy starts with default state but shares the providers; the animated subclass overrides
     * this so its copies keep their animation.
     */
    public ArmorSegment copy() {
      return new ArmorSegment(
          this.index,
          this.type,
          this.condition,
          this.colorProvider,
          this.textureUProvider,
          this.textureVProvider);
    }
  }

  /** Armor segment whose texture V is offset by an animation. */
  public static class AnimatedArmorSegment extends ArmorSegment {
    AnimationProvider animation;

    public AnimatedArmorSegment(
        int index,
        ArmorBarType type,
        RenderCondition condition,
        ColorProvider colorProvider,
        TextureProvider textureUProvider,
        TextureProvider textureVProvider,
        AnimationProvider animation) {
      super(index, type, condition, colorProvider, textureUProvider, textureVProvider);
      this.animation = animation;
    }

    @Override
    public int getTextureV() {
      // The offset is recomputed from the current tick on each call, so render and isSameAs both
      // see the animated row.
      int offset = this.animation.animate(TaskScheduler.getTicks());
      return super.getTextureV() + offset;
    }

    @Override
    public ArmorSegment copy() {
      return new AnimatedArmorSegment(
          this.index,
          this.type,
          this.condition,
          this.colorProvider,
          this.textureUProvider,
          this.textureVProvider,
          this.animation);
    }
  }

  /**
   * Persisted settings that the segment lambdas and colour lookups read through context; the
   * ConfigOrder values group the options under four titled sections.
   */
  @ModuleSettings(persistent = true)
  public static class ArmorBarSettings extends ModuleConfig {

    @ConfigOrder(order = 10)
    public NamedEntry materialColorTitle = new NamedEntry("feather.modules.armorbar.materialColor");

    /**
     * When off, the material layer is hidden; the four colours below depend on this option.
     */
    @ConfigOption(
        key = "materialColor",
        translationKey = "feather.modules.armorbar.materialColor",
        order = @ConfigOrder(order = 11),
        defaultValue = "true")
    public boolean materialColor;

    /**
     * Colour defaults are written as slash-separated channel values; material colours are
     * brightened before use.
     */
    @ConfigOption(
        key = "leatherColor",
        translationKey = "feather.modules.armorbar.leatherColor",
        order = @ConfigOrder(order = 12),
        dependsOn = @DependsOn(key = "materialColor"),
        defaultValue = "104/63/34")
    public Color leatherColor;

    @ConfigOption(
        key = "goldColor",
        translationKey = "feather.modules.armorbar.goldColor",
        order = @ConfigOrder(order = 13),
        dependsOn = @DependsOn(key = "materialColor"),
        defaultValue = "234/238/87")
    public Color goldColor;

    @ConfigOption(
        key = "diamondColor",
        translationKey = "feather.modules.armorbar.diamondColor",
        order = @ConfigOrder(order = 14),
        dependsOn = @DependsOn(key = "materialColor"),
        defaultValue = "74/237/217")
    public Color diamondColor;

    @ConfigOption(
        key = "netheriteColor",
        translationKey = "feather.modules.armorbar.netheriteColor",
        order = @ConfigOrder(order = 15),
        dependsOn = @DependsOn(key = "materialColor"),
        defaultValue = "76/68/73")
    public Color netheriteColor;

    @ConfigOrder(order = 20)
    public NamedEntry protectionGlintTitle =
        new NamedEntry("feather.modules.armorbar.protectionGlint");

    @ConfigOption(
        key = "protectionGlint",
        translationKey = "feather.modules.armorbar.protectionGlint",
        order = @ConfigOrder(order = 21),
        defaultValue = "true")
    public boolean protectionGlint;

    @ConfigOption(
        key = "allProtectionColor",
        translationKey = "feather.modules.armorbar.allProtectionColor",
        order = @ConfigOrder(order = 22),
        dependsOn = @DependsOn(key = "protectionGlint"),
        defaultValue = "0/255/255/100")
    public Color allProtectionColor;

    @ConfigOption(
        key = "fireProtectionColor",
        translationKey = "feather.modules.armorbar.fireProtectionColor",
        order = @ConfigOrder(order = 23),
        dependsOn = @DependsOn(key = "protectionGlint"),
        defaultValue = "255/165/0/100")
    public Color fireProtectionColor;

    @ConfigOption(
        key = "blastProtectionColor",
        translationKey = "feather.modules.armorbar.blastProtectionColor",
        order = @ConfigOrder(order = 24),
        dependsOn = @DependsOn(key = "protectionGlint"),
        defaultValue = "255/255/0/100")
    public Color blastProtectionColor;

    @ConfigOption(
        key = "projectileProtectionColor",
        translationKey = "feather.modules.armorbar.projectileProtectionColor",
        order = @ConfigOrder(order = 25),
        dependsOn = @DependsOn(key = "protectionGlint"),
        defaultValue = "255/0/255/100")
    public Color projectileProtectionColor;

    @ConfigOrder(order = 30)
    public NamedEntry durabilityTitle = new NamedEntry("feather.titles.armordurability");

    /**
     * The low-durability layer is off by default.
     */
    @ConfigOption(
        key = "showArmorLow",
        translationKey = "feather.modules.armorbar.showArmorLow",
        order = @ConfigOrder(order = 31),
        defaultValue = "false")
    public boolean showArmorLow;

    /**
     * This is compared against the remaining durability ratio in the low-durability segment; the range keeps it
     * between 0.05 and 1.
     */
    @ConfigOption(
        key = "armorLowPercent",
        translationKey = "feather.modules.armorbar.armorLowPercent",
        order = @ConfigOrder(order = 32),
        dependsOn = @DependsOn(key = "showArmorLow"),
        defaultValue = "0.2")
    @DoubleRange(min = 0.05, max = 1)
    public double armorLowPercent;

    @ConfigOption(
        key = "armorLowColor",
        translationKey = "feather.modules.armorbar.armorLowColor",
        order = @ConfigOrder(order = 33),
        dependsOn = @DependsOn(key = "showArmorLow"),
        defaultValue = "255/0/0")
    public Color armorLowColor;

    @ConfigOption(
        key = "showMending",
        translationKey = "feather.modules.armorbar.showMending",
        order = @ConfigOrder(order = 34),
        defaultValue = "true")
    public boolean showMending;

    /**
     * The mending layer's condition never compares this colour with white, so the white default is
     * still drawn.
     */
    @ConfigOption(
        key = "mendingColor",
        translationKey = "feather.modules.armorbar.mendingColor",
        order = @ConfigOrder(order = 35),
        dependsOn = @DependsOn(key = "showMending"),
        defaultValue = "255/255/255")
    public Color mendingColor;

    @ConfigOrder(order = 40)
    public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

    /**
     * Gates the thorns layer together with the enchantment check in its condition.
     */
    @ConfigOption(
        key = "showThorns",
        translationKey = "feather.modules.armorbar.showThorns",
        order = @ConfigOrder(order = 41),
        defaultValue = "true")
    public boolean showThorns;

    @ConfigOption(
        key = "thornsColor",
        translationKey = "feather.modules.armorbar.thornsColor",
        order = @ConfigOrder(order = 42),
        dependsOn = @DependsOn(key = "showThorns"),
        defaultValue = "50/50/50")
    public Color thornsColor;
  }
}
