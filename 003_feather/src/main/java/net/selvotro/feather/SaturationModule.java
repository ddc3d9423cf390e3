/*
 * Draws saturation and food-gain overlays on the HUD hunger bar, a heart overlay for the health
 * the held food could restore, and food and saturation icon rows inside item tooltips. initialize
 * wires everything to events. The tooltip text callback reserves two blank lines, and the
 * after-background callback draws icons into that space. A start-of-tick listener drives the
 * pulsing overlayAlpha that every gain overlay shares. A HUD-render hook sets hudVisible, which
 * gates both renderFoodBar (via hudRender) and renderHeldFoodPreview. renderHealthBar gets its
 * amount from calculateHealthGain, which simulates regeneration in predictSaturationGain;
 * SaturationConfig chooses which overlays appear and how they are tinted.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.core.FoodDataAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;

import org.joml.Matrix4f;

/**
 * A single injected instance, so overlayPosition, overlayAlpha, overlayDirection and hudVisible
 * are shared state between the tick, HUD and render listeners registered in initialize.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.SATURATION,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.saturation",
                iconUrl = "https://assets.cdn.example/game/mods/saturation.svg",
                description = "feather.moduledescription.saturation",
                keywords = {}
        )
)
@ModuleSerializer(@SerializedWith(type = SaturationModule.SaturationValueSupplier.class))
public class SaturationModule extends HudModule2<SaturationModule.SaturationConfig> {

    private static final int UNUSED_FLAG = 0xFFFF1313;
    // Mutable and public, read on every predictSaturationGain call: each regeneration step at full
    // food spends up to this much saturation, and a step at food 18 or 19 adds this much
    // exhaustion.
    public static float saturationCap = 6f;
    // Exhaustion above this is drained in steps of this size, each step costing one saturation
    // point or, once saturation is zero, one food point.
    public static float exhaustionThreshold = 4.0f;
    // Resolved through getValue on each hudRender pass; when that module reports isEnabled3, its
    // rightOffset shifts the whole food bar along y.
    private static final ValueHolder<AutoHideHudModule> saturationHudSupplier = ModuleRegistry2.lazy(AutoHideHudModule.class);
    private final HeartsModule healthHelper;
    // Padding used by the tooltip layout; foodLevelStep * 6 (18 px) lifts the hunger row above the
    // computed tooltip offset.
    private final int foodLevelSpacing = 3;
    private final int foodLevelOffset = -3;
    private final int foodLevelStep = 3;
    // Resolved once at construction; in SHIFT_ONLY mode the tooltip text callback adds space only
    // while either of these two codes is held.
    private final int foodKeyCode = KeyMapping.fromAltId(16).getCode();
    private final int foodShiftKeyCode = KeyMapping.fromAltId(10016).getCode();
    // While the player has this effect, renderFoodIcons swaps the food icons for the *_hunger
    // variants.
    private final class_6880<class_1291> hungerEffect = class_1294.field_5903;
    // A 256x256 sheet. HUD icons are 9x9 at u 0, 9, 18 or 27, in row v 0 (white) or v 9 (tinted).
    // Tooltip icons are 7x7 at u 0 to 28, in row v 27 or v 34.
    public final class_2960 saturationTexture = Identifiers.mod("textures/saturation.png");
    // Each GuiIcon pairs a sprite id with a 9x9 region of ICONS_TEXTURE (here 133..142 by 27..36).
    private final GuiIcon emptyHungerIcon = new GuiIcon(
            Identifiers.minecraftId("hud/food_empty_hunger"), GuiIcon.ICONS_TEXTURE,
            133, 27, 142, 36
    );
    private final GuiIcon halfHungerIcon = new GuiIcon(
            Identifiers.minecraftId("hud/food_half_hunger"), GuiIcon.ICONS_TEXTURE,
            98, 27, 107, 36
    );
    private final GuiIcon fullHungerIcon = new GuiIcon(
            Identifiers.minecraftId("hud/food_full_hunger"), GuiIcon.ICONS_TEXTURE,
            89, 27, 98, 36
    );
    private final GuiIcon emptyFoodIcon = new GuiIcon(
            Identifiers.minecraftId("hud/food_empty"), GuiIcon.ICONS_TEXTURE,
            16, 27, 25, 36
    );
    private final GuiIcon halfFoodIcon = new GuiIcon(
            Identifiers.minecraftId("hud/food_half"), GuiIcon.ICONS_TEXTURE,
            61, 27, 70, 36
    );
    private final GuiIcon fullFoodIcon = new GuiIcon(
            Identifiers.minecraftId("hud/food_full"), GuiIcon.ICONS_TEXTURE,
            52, 27, 61, 36
    );
    private final Renderer guiRenderer;
    private final class_310 client;

    // Food overlay animation
    private float overlayPosition = 0f;
    private float overlayAlpha = 0f;
    // +1 or -1; flipped by the tick listener whenever overlayPosition passes a bound.
    private byte overlayDirection = 1;
    // Set to true by the HUD render hook; hudRender and renderHeldFoodPreview draw nothing until
    // it is set.
    private boolean hudVisible;

    @Inject
    SaturationModule(Renderer guiRenderer, class_310 client, HeartsModule healthHelper) {
        this.guiRenderer = guiRenderer;
        this.client = client;
        this.healthHelper = healthHelper;
    }

    // Non-static inner class, so getLayout can read the outer module's config.hudElement. getValue
    // fetches the client statically rather than through the injected field, and yields 20F when
    // there is no player.
    public class SaturationValueSupplier extends TextElement {
        @Override
        public Object getValue() {
            var player = class_310.method_1551().field_1724;
            return player != null ? player.method_7344().method_7589() : 20F;
        }

        @Override
        public boolean isPrefixed() {
            return false;
        }

        @Override
        public SimpleHUDElementConfig getLayout() {
            return config.hudElement;
        }

    }

    // The Order values group settings under their ModInfo titles: 0s general, 20s food gain, 30s
    // colors, 40s saturation, 50s health gain.
    @ConfigGroup(enabled = true)
    public static class SaturationConfig extends ModuleConfig {

        @Order(value = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        /**
         * Mapped into the per-tick overlay step, 0.1 + (speed - 1) * 0.15 / 24: speed 1 gives 0.1,
         * and speed 25 gives 0.25.
         */
        @Range(min = 1, max = 25)
        @SettingInfo(key = "animationSpeed",
                translationKey = "feather.modules.saturation.animationSpeed",
                defaultValue = "10",
                order = @Order(value = 1)
        )
        public int animationSpeed;

        @SettingInfo(
                key = "tooltipFoodValues",
                translationKey = "feather.modules.saturation.tooltipFoodValues",
                defaultValue = "shiftOnly",
                order = @Order(value = 2)
        )
        public TooltipFoodValues tooltipFoodValues;

        @ConfigOption(order = @Order(value = 3), key = "saturation")
        @HudPosition(
                anchor = Anchor.BOTTOM_CENTER,
                offsetY = 151,
                title = "feather.modules.saturation.hud",
                visible = false
        )
        public SimpleHUDElementConfig hudElement;

        @Order(value = 20)
        public ModInfo foodGainTitle = new ModInfo("feather.titles.foodgain");

        @SettingInfo(key = "foodGainOverlay",
                translationKey = "feather.modules.saturation.gainoverlay",
                defaultValue = "true",
                order = @Order(value = 21)
        )
        public boolean foodGainOverlay;

        @Order(value = 30)
        public ModInfo colorSaturationTitle = new ModInfo("feather.titles.colorsaturation");

        @SettingInfo(key = "colorSaturation",
                translationKey = "feather.modules.saturation.colorSaturation",
                defaultValue = "false/255/0/0",
                order = @Order(value = 31)
        )
        public ColorSetting colorSaturation;

        @SettingInfo(key = "colorSaturationGainOverlay",
                translationKey = "feather.modules.saturation.gainoverlay",
                order = @Order(value = 32)
        )
        public boolean colorSaturationGainOverlay;

        @SettingInfo(key = "colorSaturationOverlay",
                translationKey = "feather.modules.saturation.overlay",
                defaultValue = "true",
                order = @Order(value = 33)
        )
        public boolean colorSaturationOverlay;

        @SettingInfo(key = "colorTooltipSaturation",
                translationKey = "feather.modules.saturation.colorTooltipSaturation",
                order = @Order(value = 34)
        )
        public boolean colorTooltipSaturation;

        @Order(value = 40)
        public ModInfo saturationTitle = new ModInfo("feather.titles.saturation");

        @SettingInfo(key = "saturationGainOverlay",
                translationKey = "feather.modules.saturation.gainoverlay",
                defaultValue = "true",
                order = @Order(value = 41)
        )
        public boolean saturationGainOverlay;

        @SettingInfo(key = "saturationOverlay",
                translationKey = "feather.modules.saturation.overlay",
                defaultValue = "true",
                order = @Order(value = 42)
        )
        public boolean saturationOverlay;

        @Order(value = 50)
        public ModInfo healthGainTitle = new ModInfo("feather.titles.healthgain");

        @SettingInfo(key = "healthGainOverlay",
                translationKey = "feather.modules.saturation.healthGainOverlay",
                defaultValue = "true",
                order = @Order(value = 51)
        )
        public boolean healthGainOverlay;

        /**
         * Read only by calculateHealthGain; when it is false the predicted gain is always 0, so no
         * heart overlay is drawn.
         */
        @SettingInfo(key = "naturalRegen",
                translationKey = "feather.modules.saturation.naturalRegen",
                dependsOn = @Dependency(key = "healthGainOverlay"),
                defaultValue = "true",
                order = @Order(value = 52)
        )
        public boolean naturalRegen;

        /**
         * Read by both tooltip callbacks: NEVER disables them, and SHIFT_ONLY needs one of the two
         * mapped keys held.
         */
        public enum TooltipFoodValues {
            @EnumOption(
                    key = "never",
                    translationKey = "feather.modules.saturation.TooltipFoodValues.never"
            ) NEVER,
            @EnumOption(
                    key = "shiftOnly",
                    translationKey = "feather.modules.saturation.TooltipFoodValues.shiftOnly"
            ) SHIFT_ONLY,
            @EnumOption(
                    key = "always",
                    translationKey = "feather.modules.saturation.TooltipFoodValues.always"
            ) ALWAYS,
        }
    }

    @Override
    public void initialize() {
        // Called on every render event; it returns true only when the heart overlay was actually
        // drawn.
        Renderable.renderEvent.register(this::renderHeldFoodPreview);

        // Enlarges food tooltips so that the afterBackground callback has room for its icons. It
        // checks the same mode, key, screen and food conditions, so space is only reserved when
        // icons will follow.
        TooltipCallback.tooltipEvent.register((nativeStack, text) -> {
            if (!this.isEnabled()) {
                return;
            }

            if (nativeStack == null) {
                return;
            }

            var mode = this.config.tooltipFoodValues;

            if (mode == SaturationConfig.TooltipFoodValues.NEVER) {
                return;
            }

            if (mode == SaturationConfig.TooltipFoodValues.SHIFT_ONLY) {
                if (!WindowUtil.isKeyDown(foodKeyCode) && !WindowUtil.isKeyDown(foodShiftKeyCode)) {
                    return;
                }

            }

            // only food items
            if (!GameAccessUtil.isFoodStack(nativeStack)) {
                return;
            }

            if (client.field_1755 == null) {
                return;
            }

            // Two values are compared: computeFoodValue and getFoodValue. The tooltip is left
            // alone only when both agree and give zero nutrition, since then there is nothing to
            // show.
            var nativeValue = FoodUtils.computeFoodValue(nativeStack);
            var realValue = FoodUtils.getFoodValue(nativeStack);

            if (nativeValue.equals(realValue) && nativeValue.nutrition == 0) {
                return;
            }

            // Two lines of eleven spaces each set the height and minimum width of the area the two
            // icon rows will later be drawn over.
            text.add(TextUtil.literal("           "));
            text.add(TextUtil.literal("           "));
        });
        // Draws a hunger row and a saturation row over the space reserved above. Icons are laid
        // out right to left from an anchor near the cursor, at z 500 so they sit on top of the
        // tooltip background.
        TooltipRenderCallback.afterBackground.register((matrices, stack, x, y, mouseX, mouseY) -> {
            if (!this.isEnabled()) {
                return;
            }

            if (stack == null) {
                return;
            }

            var mode = config.tooltipFoodValues;

            if (mode == SaturationConfig.TooltipFoodValues.NEVER) {
                return;
            }

            if (mode == SaturationConfig.TooltipFoodValues.SHIFT_ONLY) {
                if (!KeyboardState.isKeyDown(KeyMapping.fromAltId(16).getCode())
                        && !KeyboardState.isKeyDown(KeyMapping.fromAltId(10016).getCode())) {
                    return;
                }

            }

            if (client.field_1755 == null) {
                return;
            }

            // only food items
            if (!GameAccessUtil.isFoodStack(stack)) {
                return;
            }

            int xOffset = mouseX - 2;
            int yOffset = mouseY - 26;
            var nativeValue = FoodUtils.computeFoodValue(stack);
            var realValue = FoodUtils.getFoodValue(stack);

            if (nativeValue.equals(realValue) && nativeValue.nutrition == 0) {
                return;
            }

            // The larger of the two values sets how many icons are drawn, but only realValue
            // decides which of them are filled, so any surplus from nativeValue shows as empty
            // slots.
            int nutrition = Math.max(nativeValue.nutrition, realValue.nutrition);
            float saturation = Math.max(nativeValue.getHealAmount(), realValue.getHealAmount());
            // One shank per two nutrition, rounded up: nutrition 7 gives 4. More than 10 collapses
            // to a single icon plus a signed "Nx " label; for example, nutrition -30 gives "-15x
            // ".
            int totalHunger = (int) Math.ceil(Math.abs(nutrition) / 2f);
            boolean hungerOverflow = totalHunger > 10;
            var hungerText = hungerOverflow ? (nutrition < 0 ? -1 : 1) * totalHunger + "x " : null;
            totalHunger = hungerOverflow ? 1 : totalHunger;

            // Unlike hunger, at least one saturation icon is always drawn, so zero saturation
            // still shows one dimmed icon.
            int totalSaturation = (int) Math.max(1, Math.ceil(Math.abs(saturation) / 2f));
            boolean saturationOverflow = totalSaturation > 10;
            var saturationText = saturationOverflow ? (saturation < 0 ? -1 : 1) * totalSaturation + "x " : null;
            totalSaturation = saturationOverflow ? 1 : totalSaturation;

            yOffset = yOffset + 1 + foodLevelSpacing;
            xOffset = x + xOffset + 1 + foodLevelSpacing;
            // draw below the cursor when there is room, otherwise above it
            boolean renderBottom = (y + yOffset + 2 * 10) < WindowHelper.getY() - foodLevelSpacing;
            xOffset -= foodLevelSpacing;
            // renderBottom picks between the offset below and a position two 10 px rows plus
            // spacing above y; the +19 then moves the anchor onto the icon rows.
            yOffset = (renderBottom ? y + yOffset : y - 2 * 10 - foodLevelSpacing) + 19;
            xOffset -= 2;
            int fixX = xOffset;
            // fixY is the hunger row, 18 px above yOffset; the saturation row is drawn 10 px lower
            // (see the fixY += 10 below).
            int fixY = yOffset - foodLevelStep * 6;

            RenderMatrices.pushPose(matrices);
            ShapeStyle foodbarBackground = TextureCache.gradient(emptyFoodIcon);
            RenderMatrices.translate(0, 0, 500);

            // Hunger shanks
            for (int yLevel = 0; yLevel < totalHunger * 2; yLevel += 2) {
                // xOffset is decremented before each draw, so the first icon ends 9 px left of the
                // anchor and later ones continue leftward.
                xOffset -= 9;
                guiRenderer.renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), (float) xOffset, (float) fixY, 0, 9, 9, foodbarBackground));

                // yLevel steps 0, 2, 4 and so on. An icon is half when nutrition - 1 == yLevel and
                // full otherwise. For example, nutrition 5 draws full, full, half.
                if (realValue.nutrition > yLevel) {
                    ShapeStyle foodIcon = TextureCache.gradient(realValue.nutrition - 1 == yLevel ? halfFoodIcon : fullFoodIcon);
                    guiRenderer.renderElement(new PlacedElement(
                            RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), (float) xOffset, (float) fixY, 0, 9, 9, foodIcon
                    ));
                }
            }

            if (hungerText != null) {
                RenderMatrices.pushStack();
                // Coordinates are multiplied by 4/3 to cancel the 0.75 scale, so the label lands
                // at the unscaled position beside the leftmost icon.
                RenderMatrices.scaleDouble(0.75, 0.75, 0.75);
                var background = TextureFactory.fromColorRepeated(0xFFDDDDDD);
                guiRenderer.renderElement(new Placement(
                        ValueKey.DEFAULT_PRIMARY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        (xOffset) * 4.0f / 3.0f - client.field_1772.method_1727(hungerText) + 2,
                        fixY * 4.0f / 3.0f + 2,
                        FormattedText.plain(hungerText),
                        background
                ));
                RenderMatrices.popStack();
            }

            // Drops 10 px for the saturation row and restarts at the right edge that was saved in
            // fixX.
            fixY += 5 * 2;
            xOffset = fixX;

            float saturationToRender = Math.abs(realValue.getHealAmount());

            // saturation
            for (int i = 0; i < totalSaturation * 2; i += 2) {
                // Each icon covers two saturation points. With saturation 3.0, i=0 gives 1.5 (u
                // 21, full), i=2 gives 0.5 (u 7), and i=4 gives -0.5 (u 28, empty, dimmed to alpha
                // 122).
                float saturationLevel = (saturationToRender - i) / 2f;
                xOffset -= 6;
                boolean noSaturation = saturationToRender <= i;
                boolean color = config.colorTooltipSaturation;
                int saturationColor = -1;

                if (noSaturation) {
                    saturationColor = ColorUtil.withAlpha(saturationColor, 122);
                }

                // When enabled, the configured color replaces the whole tint, including the dimmed
                // alpha for empty icons, and the v row moves from 27 to 34.
                if (color) {
                    saturationColor = config.colorSaturation.getDisplayRgb();
                }

                var gradient = ShapeStyle.ShapeStyleBuilder.defaults()
                        .setBackground(new TintedTextureRegion(
                                saturationTexture,
                                saturationLevel >= 1.0F ? 21 : saturationLevel > 0.5 ? 14 : saturationLevel > 0.25 ? 7 : saturationLevel > 0 ? 0 : 28,
                                color ? 34 : 27,
                                7,
                                7,
                                256,
                                256,
                                saturationColor
                        ))
                        .build();

                guiRenderer.renderElement(new PlacedElement(
                        RenderLayer.WITH_CATEGORY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        xOffset,
                        fixY,
                        0,
                        7,
                        7,
                        gradient
                ));
            }

            // Drawn with the same 4/3 compensation as the hunger label, but placed 1 px higher and
            // with no background.
            if (saturationText != null) {
                RenderMatrices.pushStack();
                RenderMatrices.scaleDouble(0.75, 0.75, 0.75);
                TextRenderHelper.drawText(
                        saturationText,
                        (xOffset) * 4.0f / 3.0f - client.field_1772.method_1727(saturationText) + 2,
                        fixY * 4.0f / 3.0f + 1,
                        0xFFDDDDDD,
                        true
                );
                RenderMatrices.popStack();
            }

            RenderMatrices.popPose();
        });

        // Food overlay animation
        TickEvents.TICK_LISTENERS.register(tickPhase -> {
            if (!this.isEnabled()) {
                return;
            }

            if (tickPhase != TickEvents.Phase.START) {
                return;
            }

            // The step grows with animationSpeed. At speed 10 it is 0.1 + 9 * 0.00625 = 0.15625,
            // so one sweep across the 2.0 range takes about 13 ticks. The position may overshoot a
            // bound by up to one step before turning.
            overlayPosition += overlayDirection * (0.1f + (this.config.animationSpeed - 1) * 0.15D / 24d);

            if (overlayPosition >= 1.5f) {
                overlayDirection = -1;
            } else if (overlayPosition <= -0.5f) {
                overlayDirection = 1;
            }

            // Clamping keeps alpha within 0..1 even though the position runs from -0.5 to 1.5.
            overlayAlpha = (float) Math.max(0, Math.min(1, overlayPosition));
        });

        // Any HUD render call marks the HUD as shown, and the callback always returns PASS.
        HudRenderHooks.cancellableRenderHook.register((graphics, element) -> {
            this.hudVisible = true;
            return ValidationResult.PASS;
        });

        // After its early-return checks, pushPose and pushStack are paired with popStack and
        // popPose in reverse order around the food bar draw.
        EventManager.hudRender.register(matrices -> {
            var player = client.field_1724;

            if (this.hudVisible && player != null) {

                if (player.method_68878()) {
                    return;
                }

                if (client.field_1761 == null) {
                    return;
                }

                if (!client.field_1761.method_2908()) {
                    return;
                }

                if (client.field_1690.field_1842) {
                    return;
                }

                RenderMatrices.pushPose(matrices);

                RenderMatrices.pushStack();

                AutoHideHudModule autoHideHudModule = saturationHudSupplier.getValue();
                if (autoHideHudModule.isEnabled3()) {
                    RenderMatrices.translate(0, autoHideHudModule.rightOffset, 0);
                }

                renderFoodBar();

                RenderMatrices.popStack();

                RenderMatrices.popPose();
            }
        });
    }

    // Assumes client.field_1724 is non-null, since there is no null check. The exhaustion level is
    // read through the FoodDataAccessor mixin cast.
    public void renderFoodExhaustion() {
        if (!this.isEnabled()) {
            return;
        }

        var foodData = client.field_1724.method_7344();
        // The bar's right edge is 91 px right of the window's horizontal center and 39 px above
        // the bottom; the icon methods draw leftward from here.
        int fixX = WindowHelper.getX() / 2 + 91;
        int fixY = WindowHelper.getY() - 39;
        renderExhaustionBar(((FoodDataAccessor) foodData).getFoodExhaustionLevel(), fixX, fixY);
    }

    // Expects a non-null player; hudRender checks this before calling. The z translation is undone
    // by popStack on both the early-return path and the normal path.
    public void renderFoodBar() {
        if (!this.isEnabled()) {
            return;
        }

        RenderMatrices.pushStack();
        RenderMatrices.translate(0.0F, 0.0F, 450.0F);
        var player = client.field_1724;
        var stack = player.method_6047();
        var foodData = player.method_7344();
        int fixX = WindowHelper.getX() / 2 + 91;
        int fixY = WindowHelper.getY() - 39;

        // Saturation overlay
        if (this.config.saturationOverlay) {
            // Passing newSaturation 0 makes renderSaturationIcons start at icon 0 and draw the
            // current saturation at full opacity.
            renderSaturationIcons(0, foodData.method_7589(), fixX, fixY, 1, this.config.colorSaturationOverlay);
        }

        if (stack.method_7960() ||
            !GameAccessUtil.isFoodStack(stack)) {
            // Zeroing the alpha also dims the heart overlay, but only until the next start-of-tick
            // recomputes it from overlayPosition.
            overlayAlpha = 0f;
            RenderMatrices.popStack();
            return;
        }

        var foodValue = FoodUtils.getFoodValue(stack);

        // Gain overlay
        if (this.config.foodGainOverlay) {
            renderFoodIcons(foodValue.nutrition, foodData.method_7586(), fixX, fixY, overlayAlpha);
        }

        // Start saturation bar render
        if (this.config.saturationGainOverlay) {
            // Saturation gain is capped so that saturation does not exceed the food level after
            // eating. For example, food 14 plus 6 gives 20, and saturation 10 plus 12 would be 22,
            // so only 10 is shown.
            var saturatedFoodLevel = foodData.method_7586() + foodValue.nutrition;
            var overlayDumpAmount = foodData.method_7589() + foodValue.getHealAmount() > saturatedFoodLevel ?
                    saturatedFoodLevel - foodData.method_7589() : foodValue.getHealAmount();
            renderSaturationIcons(overlayDumpAmount, foodData.method_7589(), fixX, fixY, overlayAlpha, this.config.colorSaturationGainOverlay);
        }

        RenderMatrices.popStack();
    }

    // computes the bar width only; nothing is drawn
    public void renderExhaustionBar(float exhaustion, int centralX, int fixY) {
        // For example, exhaustion 2.0 gives 2 / 4 * 81 = 40.5, which truncates to 40.
        int k = (int) ((exhaustion / 4f * 81f));
        int v1 = 9;
    }

    // Draws only the icons between the current food level and the level after eating, capped at
    // 20. For example, food 13 plus 4 starts at index 6 and draws 3 icons: 6 and 7 full (l 13 and
    // 15 < 17), and 8 half (l 17).
    public void renderFoodIcons(int newFoodLevel, int foodLevel, int centralX, int fixY, float customAlpha) {
        if (newFoodLevel == 0) return;
        int startHungerLevel = foodLevel / 2;
        int hungerBars = (int) Math.ceil((Math.min(20, foodLevel + newFoodLevel)) / 2f) - startHungerLevel;

        for (int hungerIndex = startHungerLevel; hungerIndex < startHungerLevel + hungerBars; hungerIndex++) {
            int l = hungerIndex * 2 + 1;
            // Icons step 8 px leftward but are 9 px wide, so neighbors overlap by one pixel.
            float j1 = (centralX - hungerIndex * 8) - 9;
            int x = 16;
            boolean secondHalf = l < foodLevel + newFoodLevel;
            GuiIcon foreground;

            if (client.field_1724.method_6059(hungerEffect)) {
                foreground = secondHalf ? fullHungerIcon : halfHungerIcon;
            } else {
                foreground = secondHalf ? fullFoodIcon : halfFoodIcon;
            }

            // The same pulsing alpha is applied to both the background and the foreground, so the
            // whole gained section fades in and out together.
            int fixedAlpha = ColorUtil.withAlpha(-1, (int) (customAlpha * 255.0F));
            var background = TextureCache.gradient(emptyHungerIcon, fixedAlpha);
            var gradient = TextureCache.gradient(foreground, fixedAlpha);
            guiRenderer.renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), j1, fixY, 0, 9, 9, background));
            guiRenderer.renderElement(new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), j1, fixY, 0, 9, 9, gradient));
        }
    }

    // With newSaturation 0, icons are drawn from index 0 up to the current saturation. Otherwise
    // drawing starts at the icon holding the old saturation. For example, old 5 plus new 4 draws
    // indices 2..4 with values 2.5, 1.5 and 0.5, giving full, full and u 9.
    public void renderSaturationIcons(float newSaturation, float oldSaturation, int centralX, int fixY, float customAlpha, boolean customColor) {
        if (oldSaturation + newSaturation < 0) return;
        int startHungerLevel = newSaturation != 0 ? Math.max(0, (int) oldSaturation / 2) : 0;
        int hungerBars = (int) Math.ceil((Math.min(20f, oldSaturation + newSaturation)) / 2f) - startHungerLevel;
        // Selects the tinted row (v 9) of saturationTexture when a custom color is used.
        int offsetY = customColor ? 9 : 0;

        for (int hungerIndex = startHungerLevel; hungerIndex < startHungerLevel + hungerBars; hungerIndex++) {
            int j1 = (centralX - hungerIndex * 8) - 9;
            float value = ((oldSaturation + newSaturation) / 2f) - hungerIndex;

            int fixedAlpha = ColorUtil.withAlpha(customColor ? this.config.colorSaturation.getDisplayRgb() : -1, (int) (customAlpha * 255.0F));
            var quad = new PlacedElement(RenderLayer.WITH_CATEGORY, new Matrix4f(RenderMatrices.currentModelMatrix()), j1, fixY, 0, 9, 9, null);
            // Thresholds pick the sprite column: at least 1 is full (u 27), over 0.5 is u 18, over
            // 0.25 is u 9, over 0 is u 0. Values at or below 0 draw nothing.
            if (value >= 1.0F) {
                int x = 27;
                guiRenderer.renderElement(quad.build(it -> it.setStyle(ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TintedTextureRegion(
                        saturationTexture,
                        x,
                        offsetY,
                        9,
                        9,
                        256,
                        256,
                        fixedAlpha
                )).build())));
            } else if (value > 0.5) {
                int x = 18;
                guiRenderer.renderElement(quad.build(it -> it.setStyle(ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TintedTextureRegion(
                        saturationTexture,
                        x,
                        offsetY,
                        9,
                        9,
                        256,
                        256,
                        fixedAlpha
                )).build())));
            } else if (value > 0.25) {
                int x = 9;
                guiRenderer.renderElement(quad.build(it -> it.setStyle(ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TintedTextureRegion(
                        saturationTexture,
                        x,
                        offsetY,
                        9,
                        9,
                        256,
                        256,
                        fixedAlpha
                )).build())));
            } else if (value > 0) {
                int x = 0;
                guiRenderer.renderElement(quad.build(it -> it.setStyle(ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TintedTextureRegion(
                        saturationTexture,
                        x,
                        offsetY,
                        9,
                        9,
                        256,
                        256,
                        fixedAlpha
                )).build())));
            }
        }
    }

    public boolean renderHeldFoodPreview() {
        if (!this.isEnabled()) return false;
        if (!this.config.healthGainOverlay) return false;

        var player = client.field_1724;

        if (!this.hudVisible) {
            return false;
        }

        if (player == null) {
            return false;
        }

        if (player.method_68878()) {
            return false;
        }

        if (!client.field_1761.method_2908()) {
            return false;
        }

        var stack = player.method_6047();

        if (stack.method_7960() || !GameAccessUtil.isFoodItem(stack.method_7909())) {
            return false;
        }

        RenderMatrices.pushStack();

        double screenWidth = WindowHelper.getX();
        double screenHeight = WindowHelper.getY();
        int healAmount = (int) Math.ceil(player.method_6032());
        int rowIndex = 0;
        // The left edge of the heart area, 91 px left of center, mirroring the +91 right edge that
        // the food bar uses.
        int x = (int) Math.floor(screenWidth / 2.0d) - 91;

        renderHealthBar(stack, x, screenHeight);

        RenderMatrices.popStack();

        return true;
    }

    // Overlays pulsing hearts for the predicted health gain, filling rows of 20 health each. The
    // rest of the current row is filled first, then further rows are filled upward.
    private void renderHealthBar(class_1799 food, int x, double y) {
        var player = client.field_1724;
        int healPerLine = 20;
        int maxHP = (int) Math.ceil(player.method_6063());
        // Integer rows of 20 max health; on the v line they shrink the row spacing, max(10 - (rows
        // - 1), 3). For example, maxHP 40 gives 2 rows and 9 px spacing.
        int rows = maxHP / healPerLine;
        float healAmount = player.method_6032();
        int regenFrame = -1;
        if (player.method_6059(class_1294.field_5924)) {
            // Only while the player has effect field_5924; the value cycles through min(maxHP, 20)
            // + 5 frames, which is 25 at 20 max health.
            regenFrame = (int) (long) client.field_1705.method_1738() % (int) Math.ceil(Math.min(maxHP, 20.0f) + 5.0f);
        }

        // health gained from eating
        int maxGain = (int) calculateHealthGain(player, food);
        int healAmountHealth = (int) Math.ceil(healAmount);
        int line = (int) Math.ceil(healAmountHealth / (double) healPerLine) - 1;
        // Clamps the gain to the missing health, so the overlay never extends past max health.
        int healDiff = Math.min(maxGain, maxHP - healAmountHealth);
        int currentHealAmount = healAmountHealth - (line * healPerLine);
        int currentHealDiff = healPerLine - currentHealAmount;
        int lineOffset = 0;

        // With the hearts module enabled and health above 20, drawing starts from an empty row 0
        // shifted up one row (lineOffset 1).
        if (healthHelper.isEnabled3() && player.method_6032() > 20f) {
            line = 0;
            currentHealAmount = 0;
            currentHealDiff = healPerLine;
            lineOffset = 1;
        }

        // Each pass draws what fits in the current row, then moves up a row with full width. For
        // example, health 15 with gain 10 and maxHP 40 draws 5 in the first row and 5 in the next.
        while (healDiff > 0) {
            int healthDiffToRender = Math.min(currentHealDiff, healDiff);
            // row spacing shrinks with more heart rows, down to 3px
            int v = (int) Math.floor((y - 39) - (lineOffset + line) * Math.max(10 - (rows - 1), 3) - 10 + 12) - 2;
            // The hearts pulse with the shared overlay animation at 75% of its alpha.
            float customAlpha = overlayAlpha * 0.75f;
            int customColor = 0xFFFF1313;
            int finalColor = ColorUtil.multiplyAlpha(customColor, customAlpha);
            HeartRenderer.drawHeartRow(guiRenderer, player, x, v, 0, 0, finalColor, true, true, currentHealAmount, healthDiffToRender, healAmountHealth / 2, regenFrame);
            lineOffset++;
            healDiff -= healthDiffToRender;
            currentHealDiff = healPerLine;
            currentHealAmount = 0;
        }
    }

    // Counts only predicted natural regeneration. It is 0 at full health, when food after eating
    // stays below 18, when there is no level, or when naturalRegen is off.
    private float calculateHealthGain(class_1657 player, class_1799 stack) {
        if (player.method_6032() >= player.method_6063()) {
            return 0f;
        }

        var foodData = player.method_7344();
        var level = player.field_6002;
        var gainedFood = FoodUtils.getFoodValue(stack);
        int finalFood = Math.min(foodData.method_7586() + gainedFood.nutrition, 20);
        float regen = 0;

        if (finalFood >= 18 && level != null && this.config.naturalRegen) {
            // Saturation is capped at the post-eating food level, which is itself capped at 20.
            float finalSaturation = Math.min(foodData.method_7589() + gainedFood.getHealAmount(), finalFood);

            float exhaustion = ((FoodDataAccessor) foodData).getFoodExhaustionLevel();
            regen = predictSaturationGain(finalFood, finalSaturation, exhaustion);
        }

        return regen;
    }

    // Simulates regeneration until food falls below 18 and returns the weighted step count. At
    // food 20, sat 5, exhaustion 0, the first step adds 5/6 and raises exhaustion to 5. That
    // exhaustion then drains to 1 and costs a saturation point.
    public static float predictSaturationGain(int food, float saturation, float exhaustion) {
        float regenTicks = 0.0f;

        // An infinite exhaustion never drops below the threshold, and a NaN saturation keeps the
        // full-food branch running while food never falls, so either would keep the loop from
        // ending.
        if (!Float.isFinite(exhaustion) || !Float.isFinite(saturation)) {
            return 0.0f;
        }

        while (food >= 18) {
            while (exhaustion > exhaustionThreshold) {
                exhaustion -= exhaustionThreshold;
                if (saturation > 0) {
                    saturation = Math.max(saturation - 1.0f, 0.0f);
                } else {
                    food -= 1;
                }
            }

            // Compared against Float.MIN_NORMAL so that a vanishingly small saturation counts as
            // empty and falls through to the food-18 branch.
            if (food >= 20 && Float.compare(saturation, Float.MIN_NORMAL) > 0) {
                float requiredSat = Math.min(saturation, saturationCap);
                // The number of steps needed to push exhaustion just past the threshold, at least
                // 1. Math.nextUp makes an exact 4.0 still need one more step, because the drain
                // only fires above the threshold.
                int requiredSatInt = Math.max(1, (int) Math.ceil((Math.nextUp(exhaustionThreshold) - exhaustion) / requiredSat));
                regenTicks += (requiredSat / saturationCap) * requiredSatInt;
                exhaustion += requiredSat * requiredSatInt;
            } else if (food >= 18) {
                regenTicks += 1.0f;
                exhaustion += saturationCap;
            }
        }

        return regenTicks;
    }
}
