/*
 * Draws an armor icon bar above the health rows, with colored overlays stacked on it for each
 * armor slot. A player-tick listener samples the four equipped stacks. It caches each stack, its
 * damage value and its bar length, and it refreshes that slot's column of overlays. A HUD render
 * listener then lays the four slots end to end in half-icon units and draws the visible overlays.
 * The caches, the overlay columns and lastSampleTime are shared by both listeners, and onReload
 * clears the caches so the next tick recomputes every slot.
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
@ThemeBinding(primaryType = ModuleType.ARMOR_BAR, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.armorbar", iconUrl = "https://assets.client.example/assets/game/mods/armorbar.svg", description = "wish.moduledescription.armorbar", sides = Module.Category.PVP))
public class ArmorBarModule extends ModBase<ArmorBarModule.ArmorBarSettings> {

    /**
     * Read on each armor render; when that module is enabled, its leftShift moves the whole bar
     * vertically before the bar is positioned.
     */
    private static final ValueHolder<AutoHideHud> hudSettings = ModuleRegistry2.lazy(AutoHideHud.class);

    /**
     * Multiplies each color channel in brighten, so a channel of 200 becomes (int) 219.8 = 219;
     * results above 255 are clamped to 255.
     */
    private static final double BRIGHTEN_FACTOR = 1.0991379310344827;
    /**
     * Icons are 9 by 9 texture pixels. A half segment is 9 / 2 = 4 pixels wide, and icons are
     * placed 8 pixels apart.
     */
    private static final int ICON_WIDTH = 9;
    private static final int ICON_HEIGHT = 9;

    /**
     * Sampled as a 256 by 256 atlas in renderSegment, with texture column u and row v addressed in
     * 9-pixel cells.
     */
    public static final class_2960 TEXTURE = Identifiers.wishId("textures/armor_bar.png");

    private final class_310 client;
    private final HealthHudModule heartsHud;
    /**
     * Tick of the most recent positive mending check, shared by the mending overlays of all four
     * columns; their flicker runs only within 12 ticks of it.
     */
    private long lastSampleTime = TaskScheduler.getTickCount();

    private final NamedRenderType textureHandle = NamedRenderType.guiAt(TEXTURE);

    private final MinecraftGuiRenderManager renderManager;

    /**
     * Per slot, the stack seen on the last tick, compared by reference to decide whether cached
     * overlay results can be reused; null when the slot is empty or after a reset.
     */
    private final class_1799[] cachedStacks = new class_1799[4];
    /**
     * Per slot, the bar length in half-icons, recomputed only when the stack reference changes.
     */
    private final int[] barAmounts = new int[4];
    /**
     * Per slot, the method_7919 value from the last tick; the mending predicate compares against
     * it before the tick listener overwrites it.
     */
    private final int[] cachedDamage = new int[4];

    /**
     * Prototype overlays in drawing order: material tint (texture column 3), protection glint (2),
     * low durability (1), mending (1) and thorns (4). overlayColumns is built by copying these, so
     * this field must stay declared before it, because field initializers run in textual order.
     * The lambdas read config and the caches when called, so every copy shares them.
     */
    private final List<BarOverlay> overlays = Arrays.asList(
            new BarOverlay(0, CacheType.EQUIPMENT, (itemStack, slot) -> config.materialColorEnabled && getArmorColor(itemStack) != Color.WHITE, (stack, slot) -> getArmorColor(stack), (itemStack, slot) -> 3, (itemStack, slot) -> 0),
            new AnimatedBarOverlay(0, CacheType.EQUIPMENT, (itemStack, slot) -> config.protectionGlintEnabled && getProtectionColor(itemStack) != Color.WHITE, (stack, slot) -> getProtectionColor(stack), (itemStack, slot) -> 2, (itemStack, slot) -> 0, ticks -> {
                // Glint cycle of 36 ticks: it rests on row 13 for 24 ticks, then sweeps rows 0 to
                // 11. At tick 30, 30 % 36 = 30 is at least 24, so the row is 30 % 12 = 6.
                if (ticks % 36 < 24) {
                    return 13;
                } else {
                    return (int) (ticks % 12);
                }
            }),
            new AnimatedBarOverlay(2, CacheType.EQUIPMENT_DURABILITY, (itemStack, slot) -> config.showArmorLow && itemStack.method_7963() && ((double) ItemUtil.getRemainingDurability(itemStack) / itemStack.method_7936()) <= config.armorLowPercent, (itemStack, slot) -> config.armorLowColor, (itemStack, slot) -> 1, (itemStack, slot) -> 1, ticks -> {
                // Visible when remaining durability divided by method_7936 is at most
                // armorLowPercent; for example, 40 of 200 gives 0.2, which is visible at the
                // default 0.2. The offset added to base row 1 alternates between rows 0 and 1
                // every 3 ticks for 12 ticks, then holds row 1 for 12 ticks.
                if (ticks % 24 >= 12) {
                    return 0;
                } else {
                    return -1 + (int) ((ticks / 3) % 2);
                }
            }),
            new AnimatedBarOverlay(3, CacheType.EQUIPMENT_DURABILITY, (itemStack, slot) -> {
                // only shown while the damage value is going down (mending)
                if (cachedStacks[slot] == null || cachedStacks[slot].method_7909() != itemStack.method_7909() || cachedDamage[slot] <= itemStack.method_7919())
                    return false;
                // A falling damage value on the same item restarts the mending flicker window. The
                // check needs last tick's cachedStacks and cachedDamage, which is why the tick
                // listener writes them only after updating the overlays.
                lastSampleTime = TaskScheduler.getTickCount();
                return config.showMending && itemStack.method_7963();
            }, (itemStack, slot) -> config.mendingColor, (itemStack, slot) -> 1, (itemStack, slot) -> 1, ticks -> {
                // Flickers between rows 0 and 1 every 3 ticks for 12 ticks after the last detected
                // drop, then holds row 1. The overlay is skipped while the damage value is
                // unchanged, so it can stay visible on row 1 until the next change.
                if (TaskScheduler.getTickCount() - lastSampleTime >= 12) {
                    return 0;
                } else {
                    return -1 + (int) ((ticks / 3) % 2);
                }
            }),
            new BarOverlay(4, CacheType.EQUIPMENT, (itemStack, slot) -> config.showThorns && ItemUtil.hasEnchantmentKey(itemStack, class_1893.field_9097), (stack, slot) -> config.thornsColor, (itemStack, slot) -> 4, (itemStack, slot) -> 0)
    );

    // one independent copy of every overlay per armor slot
    private final List<List<BarOverlay>> overlayColumns = Arrays.asList(
            overlays.stream().map(BarOverlay::copy).collect(Collectors.toList()),
            overlays.stream().map(BarOverlay::copy).collect(Collectors.toList()),
            overlays.stream().map(BarOverlay::copy).collect(Collectors.toList()),
            overlays.stream().map(BarOverlay::copy).collect(Collectors.toList())
    );

    /**
     * Dependencies are supplied by the injector; the listeners are attached later, in initialize.
     */
    @Inject
    ArmorBarModule(MinecraftGuiRenderManager minecraftUiRenderManager, class_310 minecraft, HealthHudModule hearts) {
        renderManager = minecraftUiRenderManager;
        client = minecraft;
        heartsHud = hearts;
    }

    @Override
    public void initialize() {
        // Called for every HUD element, but draws only at the ARMOR element while this module is
        // enabled.
        HudRenderEvents.renderEvent.subscribe((stack, element) -> {
            if (element != HudRenderEvents.HudElement.ARMOR) return;
            if (!isEnabled3()) return;
            class_1657 player = client.field_1724;
            double width = WindowInfo.getFramebufferWidth();
            double height = WindowInfo.getFramebufferHeight();
            double maxHealth = player.method_6063();
            double absorption = player.method_6067();
            // Fallback row count used when the hearts module is off: ceil((max + absorption) /
            // 20). For example, 20 + 4 gives ceil(1.2) = 2 rows.
            int healthRows = (int) Math.ceil((maxHealth + absorption) / 20);
            // With the hearts module on, its countHealthRows result replaces the estimate.
            if (heartsHud.isEnabled3()) {
                healthRows = heartsHud.countHealthRows();
            }
            // Pushed so that the translations below apply only to this bar; popMatrix undoes them
            // afterwards.
            stack.pushMatrix();
            int x, y;
            // Left edge is 91 pixels left of the framebuffer center; for example, width 427 gives
            // 213 - 91 = 122.
            x = (int) Math.floor(width / 2) - 91;
            // place the bar above the health rows, whose spacing shrinks as more rows are shown
            y = (int) Math.floor(height - 39 - (healthRows - 1) * Math.max(10 - (healthRows - 2), 3) - 10);
            AutoHideHud autohideHUD = hudSettings.getValue();
            if (autohideHUD.isEnabled3()) {
                // Applied before the x, y translation, so leftShift shifts the bar vertically.
                stack.translate(0.0F, autohideHUD.leftShift);
            }
            stack.translate(x, y);
            renderBars(stack);
            stack.popMatrix();
        });
        // Refreshes the caches once per tick: the START phase is ignored, as is every tick while
        // the module is disabled.
        TickEvents.PLAYER_TICK_LISTENERS.subscribe((phase, player) -> {
            if (!isEnabled3() || phase == TickEvents.Phase.START) return;
            for (int i = 0; i < 4; i++) {
                class_1799 equipment = ItemUtil.getSelfEquippedStack(i);
                // Compared by reference, so a new stack object in the slot counts as a change even
                // if it holds the same item.
                boolean cached = this.cachedStacks[i] == equipment;
                // For an empty or missing slot the caches are cleared. The overlays keep their
                // state, but a bar length of zero makes renderBar draw nothing for this slot.
                if (equipment == null || equipment.method_7960()) {
                    this.cachedStacks[i] = null;
                    this.cachedDamage[i] = 0;
                    this.barAmounts[i] = 0;
                    continue;
                }
                int damageAmount = equipment.method_7919();

                // Records whether the damage value moved since the last tick, which lets
                // EQUIPMENT_DURABILITY overlays refresh on an unchanged stack.
                boolean damage = this.cachedDamage[i] != damageAmount;
                List<BarOverlay> overlayList = overlayColumns.get(i);
                for (BarOverlay overlay : overlayList) {
                    // On an unchanged stack, EQUIPMENT overlays are always skipped, and
                    // EQUIPMENT_DURABILITY overlays are skipped only when the damage value is the
                    // same. A changed stack refreshes every overlay.
                    if (cached && overlay.shouldSkip(damage)) {
                        continue;
                    }
                    overlay.update(equipment, i);
                }
                // Must come after the overlay loop, because the mending predicate reads the
                // previous stack and damage value.
                this.cachedStacks[i] = equipment;
                this.cachedDamage[i] = damageAmount;
                // Bar length is recomputed only for a new stack, from getArmorToughness for the
                // slot, truncated to int.
                if (!cached) {
                    this.barAmounts[i] = (int) ItemUtil.getArmorToughness(equipment, ItemUtil.getSelfEquipmentSlot(i));
                }
            }
        });
    }

    @Override
    public void onReload() {
        super.onReload();
        // With every cached stack null, each slot looks new on the next tick, so all overlays and
        // bar lengths are recomputed.
        resetCache();
    }

    private void resetCache() {
        for (int i = 0; i < 4; i++) {
            cachedStacks[i] = null;
            cachedDamage[i] = 0;
            barAmounts[i] = 0;
        }
    }

    /**
     * Alpha is not carried over: the three-argument Color constructor yields an opaque color.
     */
    private Color brighten(Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        return new Color(
                Math.min((int) (r * BRIGHTEN_FACTOR), 255),
                Math.min((int) (g * BRIGHTEN_FACTOR), 255),
                Math.min((int) (b * BRIGHTEN_FACTOR), 255)
        );
    }

    /**
     * Returns the brightened configured color of the first variant check that matches, tested in
     * the order second, first, third, fourth. A non-armor item, or one that matches none, gets
     * Color.WHITE, which hides the material overlay.
     */
    private Color getArmorColor(class_1799 stack) {
        class_1792 item = stack.method_7909();
        class_1792 armor = EquippableItems.asArmorItem(item);
        if (armor == null)
            return Color.WHITE;

        if (ItemUtil.isVariantSecond(armor)) {
            return brighten(config.goldColor);
        } else if (ItemUtil.isVariantFirst(armor)) {
            return brighten(config.diamondColor);
        } else if (ItemUtil.isVariantThird(armor)) {
            return brighten(config.leatherColor);
        } else if (ItemUtil.isVariantFourth(armor)) {
            return brighten(config.netheriteColor);
        } else {
            return Color.WHITE;
        }
    }

    /**
     * First match wins in this order, so an item with several of these enchantments shows only the
     * earliest one's color. With none of them, Color.WHITE hides the glint overlay.
     */
    public Color getProtectionColor(class_1799 stack) {
        if (ItemUtil.hasEnchantmentKey(stack, class_1893.field_9111)) {
            return config.allProtectionColor;
        } else if (ItemUtil.hasEnchantmentKey(stack, class_1893.field_9095)) {
            return config.fireProtectionColor;
        } else if (ItemUtil.hasEnchantmentKey(stack, class_1893.field_9107)) {
            return config.blastProtectionColor;
        } else if (ItemUtil.hasEnchantmentKey(stack, class_1893.field_9096)) {
            return config.projectileProtectionColor;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Lays the four slots end to end, capping the total at 20 half-icons. For example, lengths 8,
     * 8, 6, 3 give offsets 0, 8 and 16; the third is cut to 4 half-icons, and the loop stops
     * before the fourth.
     */
    private void renderBars(ZLayerMatrixStack matrixStack) {
        int offset = 0;
        for (int i = 0; i < 4; i++) {
            List<BarOverlay> overlayList = overlayColumns.get(i);
            int amount = barAmounts[i];
            // the bar holds at most 20 half-icons
            int barsLeft = 20 - offset;
            if (barsLeft <= 0)
                break;
            if ((barsLeft - amount) <= 0)
                amount = barsLeft;
            for (int j = 0; j < overlayList.size(); j++) {
                BarOverlay overlay = overlayList.get(j);
                if (overlay.isVisible()) {
                    // Neighbors are compared at the same list position j, so only like overlays in
                    // adjacent slots merge. A matching neighbor suppresses the divider on that
                    // side of a half segment.
                    boolean leftSame = i > 0 && overlayColumns.get(i - 1).get(j).isSameAs(overlay);
                    boolean rightSame = i < 3 && overlayColumns.get(i + 1).get(j).isSameAs(overlay);
                    matrixStack.pushMatrix();
                    // Each visible overlay is given the next z layer, in list order.
                    matrixStack.nextZLayer();
                    overlay.render(renderManager, matrixStack, offset, amount, leftSame, rightSame);
                    matrixStack.popMatrix();
                }
            }
            // Advances by the possibly capped amount, so the next slot starts where this one
            // ended.
            offset += amount;
        }
    }

    /**
     * Sets when a cached overlay refreshes: EQUIPMENT only on a new stack, EQUIPMENT_DURABILITY
     * also when the damage value changes.
     */
    enum CacheType {
        EQUIPMENT,
        EQUIPMENT_DURABILITY
    }

    /**
     * Holds one overlay's rules plus the result of its last update. update stores visibility,
     * color and texture cell, and render draws from those stored values.
     */
    public static class BarOverlay {
        VisibilityPredicate shouldRender;
        ColorProvider colorProvider;
        TextureProvider textureUProvider;
        TextureProvider textureVProvider;
        /**
         * These keep their defaults until the first visible update. After the overlay turns
         * invisible they keep their last visible values, which isSameAs still compares.
         */
        Color color = Color.WHITE;
        int textureU = 0;
        int textureV = 0;
        boolean visible = false;
        CacheType cacheType;
        int index;

        public BarOverlay(int index, CacheType cache, VisibilityPredicate shouldRender, ColorProvider color, TextureProvider xTexture, TextureProvider yTexture) {
            this.index = index;
            this.cacheType = cache;
            this.shouldRender = shouldRender;
            this.colorProvider = color;
            this.textureUProvider = xTexture;
            this.textureVProvider = yTexture;
        }

        /**
         * A null stack only hides the overlay; color and texture cell are recomputed only while
         * the overlay is visible.
         */
        public void update(class_1799 stack, int slot) {
            if (stack == null) {
                this.visible = false;
                return;
            }
            this.visible = this.shouldRender.shouldRender(stack, slot);
            if (visible) {
                this.color = this.colorProvider.color(stack, slot);
                this.textureU = this.textureUProvider.texture(stack, slot);
                this.textureV = this.textureVProvider.texture(stack, slot);
            }
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * For example, an EQUIPMENT_DURABILITY overlay returns true and is skipped when damaged is
         * false, and returns false and is updated when damaged is true. The caller consults this
         * only for an unchanged stack.
         */
        public boolean shouldSkip(boolean damaged) {
            return cacheType == CacheType.EQUIPMENT || (!damaged && cacheType == CacheType.EQUIPMENT_DURABILITY);
        }

        public int getIndex() {
            return index;
        }

        public Color getColor() {
            return color;
        }

        public int getTextureU() {
            return textureU;
        }

        public int getTextureV() {
            return textureV;
        }

        /**
         * Passes the color as packed ARGB from getRGB. It calls getTextureV so that an animated
         * subclass adds its offset at draw time.
         */
        public void render(MinecraftGuiRenderManager renderManager, ZLayerMatrixStack matrixStack, int offset, int length, boolean leftSame, boolean rightSame) {
            renderBar(renderManager, matrixStack, getTextureU(), getTextureV(), this.getColor().getRGB(), leftSame, rightSame, offset, length);
        }

        /**
         * Colors are compared by value.
         */
        public boolean isSameAs(BarOverlay other) {
            // Texture rows include any animation offset at the current tick, so two animated
            // overlays match only when their stored rows match.
            return other.isVisible() == isVisible() && other.getTextureU() == getTextureU() && other.getTextureV() == getTextureV() && other.getColor().equals(getColor());
        }

        /**
         * The copy has fresh state (invisible, white, cell 0,0) and shares the same provider
         * lambdas, which is how each slot column gets its own cached results.
         */
        public BarOverlay copy() {
            return new BarOverlay(index, cacheType, shouldRender, colorProvider, textureUProvider, textureVProvider);
        }
    }

    /**
     * Adds a tick-driven row offset to the stored row; the offset is computed at each getTextureV
     * call, and update does not store it.
     */
    public static class AnimatedBarOverlay extends BarOverlay {
        AnimationFunction animation;

        public AnimatedBarOverlay(int index, CacheType cache, VisibilityPredicate shouldRender, ColorProvider color, TextureProvider xTexture, TextureProvider yTexture, AnimationFunction animation) {
            super(index, cache, shouldRender, color, xTexture, yTexture);
            this.animation = animation;
        }

        @Override
        public int getTextureV() {
            // For example, a stored row of 1 with an offset of -1 samples row 0.
            int diff = this.animation.animate(TaskScheduler.getTickCount());
            return super.getTextureV() + diff;
        }

        @Override
        public BarOverlay copy() {
            // Overridden so that copies keep their animation and stay animated.
            return new AnimatedBarOverlay(index, cacheType, shouldRender, colorProvider, textureUProvider, textureVProvider, animation);
        }
    }

    interface AnimationFunction {
        int animate(long ticks);
    }

    interface TextureProvider {
        int texture(class_1799 stack, int slot);
    }

    interface ColorProvider {
        Color color(class_1799 stack, int slot);
    }

    interface VisibilityPredicate {
        boolean shouldRender(class_1799 stack, int slot);
    }

    /**
     * Selects which part of a 9-pixel icon a segment covers: LEFT covers the first 4 pixels, RIGHT
     * covers 4 pixels starting at pixel 4, and FULL covers all 9.
     */
    enum BarSegment {
        LEFT,
        RIGHT,
        FULL
    }

    /**
     * Draws one icon or half icon at icon position offset. A half segment with drawDivider also
     * draws the full cell at texture column 0, row 0 at the same position, recursing once with
     * drawDivider false.
     */
    private static void renderSegment(MinecraftGuiRenderManager renderManager, ZLayerMatrixStack matrixStack, int offset, int u, int v, int color, BarSegment size, boolean drawDivider) {
        boolean half = size == BarSegment.LEFT || size == BarSegment.RIGHT;
        int width = half ? ICON_WIDTH / 2 : ICON_WIDTH;
        // Half segments sample only their own 4 texture pixels; full segments sample all 9.
        int texWidth = half ? width : ICON_WIDTH;

        // icons overlap by one pixel
        int posX = offset * ICON_WIDTH + (size == BarSegment.RIGHT ? width : 0) - offset;
        // For example, offset 2 with RIGHT gives posX = 18 + 4 - 2 = 20, and u = 3 gives uvU = 27
        // + 4 = 31.
        int uvU = u * ICON_WIDTH + (size == BarSegment.RIGHT ? texWidth : 0);
        int uvV = v * ICON_HEIGHT;
        BoxStyle unitStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new TextureView(TEXTURE, uvU, uvV, texWidth, ICON_HEIGHT, 256, 256, color)).build();
        renderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), posX, 0.0F, 0.0F, width, ICON_HEIGHT, unitStyle));
        if (half && drawDivider) {
            renderSegment(renderManager, matrixStack, offset, 0, 0, color, BarSegment.FULL, false);
        }
    }

    // start and length count half-icons; odd ends are drawn as half segments
    static void renderBar(MinecraftGuiRenderManager renderManager, ZLayerMatrixStack matrixStack, int u, int v, int color, boolean leftSame, boolean rightSame, int start, int length) {
        // A zero or negative length draws nothing, which is how empty slots disappear.
        if (length < 1) return;
        int floorStart = Math.floorDiv(start, 2);
        // An odd start begins mid-icon with a RIGHT half, which gets a divider unless the left
        // neighbor matches. For example, start 3 with length 6 draws a RIGHT half at icon 1, full
        // icons at 2 and 3, and a LEFT half at icon 4, for 6 half-icons in total.
        if ((start % 2) == 1) {
            renderSegment(renderManager, matrixStack, floorStart, u, v, color, BarSegment.RIGHT, !leftSame);
            floorStart += 1;
            length -= 1;
        }
        int floorLength = Math.floorDiv(length, 2);
        for (int i = 0; i < floorLength; i++) {
            renderSegment(renderManager, matrixStack, floorStart + i, u, v, color, BarSegment.FULL, false);
        }
        // An odd remainder ends mid-icon with a LEFT half, which gets a divider unless the right
        // neighbor matches.
        if ((length % 2) == 1) {
            renderSegment(renderManager, matrixStack, floorStart + floorLength, u, v, color, BarSegment.LEFT, !rightSame);
        }
    }

    /**
     * Each group descriptor's Order value comes just before its entries, and dependsOn ties each
     * entry to the toggle whose key it names.
     */
    public static class ArmorBarSettings extends ModuleConfig {

        @Order(value = 10)
        public ModDescriptor materialGroup = new ModDescriptor("wish.modules.armorbar.materialColor");

        @SettingInfo(
                key = "materialColor",
                translationKey = "wish.modules.armorbar.materialColor",
                defaultValue = "true",
                order = @Order(value = 11)
        )
        public boolean materialColorEnabled;

        /**
         * Color defaults are slash-separated components; the protection colors carry a fourth
         * component.
         */
        @SettingInfo(
                key = "leatherColor",
                translationKey = "wish.modules.armorbar.leatherColor",
                defaultValue = "104/63/34",
                dependsOn = @Dependency(
                        key = "materialColor"
                ),
                order = @Order(value = 12)
        )
        public Color leatherColor;

        @SettingInfo(
                key = "goldColor",
                translationKey = "wish.modules.armorbar.goldColor",
                defaultValue = "234/238/87",
                dependsOn = @Dependency(
                        key = "materialColor"
                ),
                order = @Order(value = 13)
        )
        public Color goldColor;

        @SettingInfo(
                key = "diamondColor",
                translationKey = "wish.modules.armorbar.diamondColor",
                defaultValue = "74/237/217",
                dependsOn = @Dependency(
                        key = "materialColor"
                ),
                order = @Order(value = 14)
        )
        public Color diamondColor;

        @SettingInfo(
                key = "netheriteColor",
                translationKey = "wish.modules.armorbar.netheriteColor",
                defaultValue = "76/68/73",
                dependsOn = @Dependency(
                        key = "materialColor"
                ),
                order = @Order(value = 15)
        )
        public Color netheriteColor;

        @Order(value = 20)
        public ModDescriptor protectionGlintGroup = new ModDescriptor("wish.modules.armorbar.protectionGlint");

        @SettingInfo(
                key = "protectionGlint",
                translationKey = "wish.modules.armorbar.protectionGlint",
                defaultValue = "true",
                order = @Order(value = 21)
        )
        public boolean protectionGlintEnabled;

        @SettingInfo(
                key = "allProtectionColor",
                translationKey = "wish.modules.armorbar.allProtectionColor",
                defaultValue = "0/255/255/100",
                dependsOn = @Dependency(
                        key = "protectionGlint"
                ),
                order = @Order(value = 22)
        )
        public Color allProtectionColor;

        @SettingInfo(
                key = "fireProtectionColor",
                translationKey = "wish.modules.armorbar.fireProtectionColor",
                defaultValue = "255/165/0/100",
                dependsOn = @Dependency(
                        key = "protectionGlint"
                ),
                order = @Order(value = 23)
        )
        public Color fireProtectionColor;

        @SettingInfo(
                key = "blastProtectionColor",
                translationKey = "wish.modules.armorbar.blastProtectionColor",
                defaultValue = "255/255/0/100",
                dependsOn = @Dependency(
                        key = "protectionGlint"
                ),
                order = @Order(value = 24)
        )
        public Color blastProtectionColor;

        @SettingInfo(
                key = "projectileProtectionColor",
                translationKey = "wish.modules.armorbar.projectileProtectionColor",
                defaultValue = "255/0/255/100",
                dependsOn = @Dependency(
                        key = "protectionGlint"
                ),
                order = @Order(value = 25)
        )
        public Color projectileProtectionColor;

        @Order(value = 30)
        public ModDescriptor durabilityGroup = new ModDescriptor("wish.titles.armordurability");

        @SettingInfo(
                key = "showArmorLow",
                translationKey = "wish.modules.armorbar.showArmorLow",
                defaultValue = "false",
                order = @Order(value = 31)
        )
        public boolean showArmorLow;

        /**
         * A fraction of maximum durability, kept between 0.05 and 1.0 by its Range. The check uses
         * <=, so exactly 0.2 of durability left already counts as low at the default.
         */
        @Range(min = 0.05, max = 1.0)
        @SettingInfo(
                key = "armorLowPercent",
                translationKey = "wish.modules.armorbar.armorLowPercent",
                defaultValue = "0.2",
                dependsOn = @Dependency(
                        key = "showArmorLow"
                ),
                order = @Order(value = 32)
        )
        public double armorLowPercent;

        @SettingInfo(
                key = "armorLowColor",
                translationKey = "wish.modules.armorbar.armorLowColor",
                defaultValue = "255/0/0",
                dependsOn = @Dependency(
                        key = "showArmorLow"
                ),
                order = @Order(value = 33)
        )
        public Color armorLowColor;

        @SettingInfo(
                key = "showMending",
                translationKey = "wish.modules.armorbar.showMending",
                defaultValue = "true",
                order = @Order(value = 34)
        )
        public boolean showMending;

        @SettingInfo(
                key = "mendingColor",
                translationKey = "wish.modules.armorbar.mendingColor",
                defaultValue = "255/255/255",
                dependsOn = @Dependency(
                        key = "showMending"
                ),
                order = @Order(value = 35)
        )
        public Color mendingColor;

        @Order(value = 40)
        public ModDescriptor generalGroup = new ModDescriptor("wish.titles.general");

        @SettingInfo(
                key = "showThorns",
                translationKey = "wish.modules.armorbar.showThorns",
                defaultValue = "true",
                order = @Order(value = 41)
        )
        public boolean showThorns;

        @SettingInfo(
                key = "thornsColor",
                translationKey = "wish.modules.armorbar.thornsColor",
                defaultValue = "50/50/50",
                dependsOn = @Dependency(
                        key = "showThorns"
                ),
                order = @Order(value = 42)
        )
        public Color thornsColor;
    }
}
