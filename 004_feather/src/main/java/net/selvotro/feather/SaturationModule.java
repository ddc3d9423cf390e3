/*
 * Shows food and saturation information for the player. This covers a HUD text value, icon rows on
 * item tooltips, overlays on the food icons for what the held item would add, and tinted hearts
 * predicting the health regained after eating. update2 wires everything to client events. A tick
 * listener advances the shared animationPhase and animationAlpha pulse that the overlays use as
 * alpha, a cancellable HUD renderer sets isEating, and the HUD tail callback then calls
 * renderFoodOverlay. predictHealing feeds the projected food and saturation into
 * simulateSaturationHealing, which replays exhaustion and regeneration until food drops below 18.
 * Drawing goes through the injected GuiRenderManager, and SaturationSettings supplies the toggles,
 * colours and tooltip mode read on each call.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.core.HungerManagerAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;

import org.apache.logging.log4j.Logger;

@Singleton
@Module(
        type = ModuleType.SATURATION,
        display = @ModuleDisplay(
                nameKey = "feather.modulename.saturation",
                icon = "https://assets.cdn.example/game/mods/saturation.svg",
                description = "feather.moduledescription.saturation",
                tags = {}
        )
)
@Provides(
        provider = @Provider(type = SaturationDataSource.class)
)
public class SaturationModule extends HudContainer<SaturationModule.SaturationSettings> {

    private static final Logger logger = DevLog.getLogger("Saturation");
    // Tint for the predicted-healing hearts, combined through withAlphaFactor with animationAlpha
    // * 0.75.
    private static final int BASE_COLOR = 0xffff1313;
    // Used by simulateSaturationHealing as the most saturation spent per regeneration step and as
    // the exhaustion a food-18 step adds. It is public and mutable, so changing it alters later
    // predictions.
    public static float maxSaturation = 6;
    // Exhaustion is burned in chunks of this size. Each chunk costs one saturation or, at zero
    // saturation, one food.
    public static float exhaustionThreshold = 4.0F;
    private static final ElementSupplier<AbsorptionModule> absorptionModule = ElementRegistry.lazyOf(AbsorptionModule.class);
    private final HeartsModule heartsModule;
    private final int ICON_PADDING = 3;
    private final int ICON_INSET = -3;
    private final int ICON_SPACING = 3;
    // The tooltip text hook checks this field together with rightShiftKeyCode in SHIFT_ONLY mode.
    private final int shiftKeyCode = KeyCodeFactory.ofCode(16).getKeyCode();
    private final int rightShiftKeyCode = KeyCodeFactory.ofCode(10016).getKeyCode();

    // When method_6059 reports this effect, renderFoodIcons switches to the hunger sprite variants
    // below.
    private final class_6880<class_1291> hungerEffect = class_1294.field_5903;
    public final class_2960 iconTexture = IdentifierFactory.ofPath("textures/saturation.png");
    // hungerEmptyBackground backs each slot in renderFoodIcons. emptySprite, halfSprite and
    // fullSprite also draw the tooltip nutrition row.
    private final SpriteIcon hungerEmptyBackground = new SpriteIcon(IdentifierFactory.ofSprite("hud/food_empty_hunger"), SpriteIcon.ICONS_TEXTURE, 133, 27, 142, 36);
    private final SpriteIcon hungerHalfSprite = new SpriteIcon(IdentifierFactory.ofSprite("hud/food_half_hunger"), SpriteIcon.ICONS_TEXTURE, 7 * 14 + 0, 27, 107, 36);
    private final SpriteIcon hungerFullSprite = new SpriteIcon(IdentifierFactory.ofSprite("hud/food_full_hunger"), SpriteIcon.ICONS_TEXTURE, 5 * 17 + 4, 27, 98, 36);
    private final SpriteIcon emptySprite = new SpriteIcon(IdentifierFactory.ofSprite("hud/food_empty"), SpriteIcon.ICONS_TEXTURE, 16, 27, 25, 36);
    private final SpriteIcon halfSprite = new SpriteIcon(IdentifierFactory.ofSprite("hud/food_half"), SpriteIcon.ICONS_TEXTURE, 7 * 8 + 5, 27, 7 * 10, 36);
    private final SpriteIcon fullSprite = new SpriteIcon(IdentifierFactory.ofSprite("hud/food_full"), SpriteIcon.ICONS_TEXTURE, 5 * 10 + 2, 27, 5 * 12 + 1, 36);

    private final GuiRenderManager renderManager;
    private final class_310 client;
    // animationPhase swings between -0.5 and 1.5 on client ticks, and animationAlpha is that value
    // clamped to [0, 1]. The overlays therefore sit off, fade in, stay solid, then fade out, in a
    // loop.
    private float animationPhase = 0.0f;
    private float animationAlpha = 0;
    private byte animationDirection = 1;
    private boolean isEating;

    @Inject
    SaturationModule(GuiRenderManager renderManager, class_310 client, HeartsModule heartsModule) {
        this.renderManager = renderManager;
        this.client = client;
        this.heartsModule = heartsModule;
    }

    // Supplies the HUD text element with the method_7589 value, which the overlays also treat as
    // current saturation. It returns 20.0 when no player exists, and takes its layout from
    // hudPosition.
    public class SaturationDataSource extends TextElement {

        @Override
        public Object getValue() {
            class_1657 player = class_310.method_1551().field_1724;
            return (player != null) ? player.method_7344().method_7589() : 20.0f;
        }

        @Override
        public boolean isSuffixFirst() {
            return false;
        }

        @Override
        public SimpleHudElementConfig getLayoutContext() {
            return SaturationModule.this.context.hudPosition;
        }
    }

    @Override
    public void update2() {
        // canRenderEatingBar is registered as the EATING_CHECK handler, so that event receives its
        // boolean each time it fires.
        KeyBindEvents.EATING_CHECK.register((KeyBindEvents) this::canRenderEatingBar);

        // Adds two blank lines to qualifying tooltips so the icon rows drawn by the
        // afterBackground callback have room. Its skip conditions mirror that callback's, which
        // additionally needs field_1755 and a non-zero food value.
        FeatherServices.TOOLTIP.register((FeatherServices) (stack, list) -> {
            if (!this.isLoaded()) return;

            if (stack == null) return;

            SaturationSettings.TooltipMode mode = context.tooltipMode;
            // ALWAYS passes both tests. SHIFT_ONLY passes only while either shift code is held.
            if (mode == SaturationSettings.TooltipMode.NEVER || (mode == SaturationSettings.TooltipMode.SHIFT_ONLY && (!WindowUtils.isKeyDown(this.shiftKeyCode) && !WindowUtils.isKeyDown(this.rightShiftKeyCode))))
                return;
            if (!GameAccess.hasCustomData(stack)) return;

            list.add(TextUtil2.literalText("           "));
            list.add(TextUtil2.literalText("           "));
        });

        TooltipRenderCallback.afterBackground.register((TooltipRenderCallback) (graphics, stack, x, y, tooltipX, tooltipY) -> {
            if (!this.isLoaded()) return;

            if (stack == null) return;

            SaturationSettings.TooltipMode mode = context.tooltipMode;
            if (mode == SaturationSettings.TooltipMode.NEVER || (mode == SaturationSettings.TooltipMode.SHIFT_ONLY && (!KeyboardState.isKeyPressed(KeyCodeFactory.ofCode(16).getKeyCode()) && !KeyboardState.isKeyPressed(KeyCodeFactory.ofCode(10016).getKeyCode()))))
                return;

            if (this.client.field_1755 == null) return;
            if (!GameAccess.hasCustomData(stack)) return;

            // The icon origin is 2 left of and 26 above the tooltip corner, then moved in by
            // ICON_PADDING plus 1.
            int left = tooltipX - 2;
            int top = tooltipY - 26;

            FoodValue foodValue = FoodHelper.getFoodValue(stack);
            FoodValue stackFoodValue = FoodHelper.getFoodValueFromStack(stack);

            if (foodValue.equals(stackFoodValue) && foodValue.nutrition == 0) return;

            // Icon counts use the larger of the two lookups, but fills use stackFoodValue only, so
            // any difference shows as extra empty icons.
            int maxNutrition = Math.max(foodValue.nutrition, stackFoodValue.nutrition);
            float maxSaturationGain = Math.max(foodValue.getSaturationGain(), stackFoodValue.getSaturationGain());

            // Each icon stands for two points: nutrition 7 gives ceil(3.5) = 4 icons. Above 10
            // icons the row collapses to one icon with a count label that keeps the sign, so
            // nutrition 30 draws one icon labelled "15x ".
            int nutritionIcons = (int) Math.ceil(Math.abs(maxNutrition) / 2.0f);
            boolean isNutritionOverflow = nutritionIcons > 10;
            String nutritionLabel = isNutritionOverflow ? ((maxNutrition < 0 ? -1 : 1) * nutritionIcons) + "x " : null;
            if (isNutritionOverflow) nutritionIcons = 1;

            // Saturation always gets at least one icon, even for zero gain, and overflows into a
            // label the same way.
            int saturationIcons = (int) Math.max(1, Math.ceil(Math.abs(maxSaturationGain) / 2.0f));
            boolean isSaturationOverflow = saturationIcons > 10;
            String saturationLabel = isSaturationOverflow ? ((maxSaturationGain < 0 ? -1 : 1) * saturationIcons) + "x " : null;
            if (isSaturationOverflow) saturationIcons = 1;

            int rowY = y + top + 1 + this.ICON_PADDING;
            int rowX = x + left + 1 + this.ICON_PADDING;

            // If the rows would end within ICON_PADDING of the scaled screen bottom, they move
            // above y. After the +19 and -18 steps, the nutrition row sits at rowY + 1 in the
            // normal case, with saturation 10 below it.
            boolean rightAligned = rowY + 20 < UiDisplay.getScaledHeight() - this.ICON_PADDING;
            int baseX = rowX - this.ICON_PADDING;
            int baseY = rightAligned ? rowY : y - 20 - this.ICON_PADDING;

            baseY += 19;

            int iconX = baseX - 2;
            int firstIconX = iconX;
            int iconY = baseY - 18;

            // A single pose at depth 500 is shared by this tooltip's icons and labels.
            GuiMatrixStack poseHolderPlaceholder = new GuiMatrixStack();
            poseHolderPlaceholder.setDepth(500);

            DrawStyle emptyStyle = PaintFactory.ofIcon(this.emptySprite);
            // k advances by the two points each icon covers, and iconX steps 9 left before each
            // draw, so the row grows leftward. With nutrition 7, k = 0, 2 and 4 get fullSprite,
            // and k = 6 gets halfSprite because 7 - 1 == 6.
            for (int k = 0; k < nutritionIcons * 2; k += 2) {
                // Empty
                iconX -= 9;

                renderManager.collectGeometry(
                        new StyledElement(
                                RenderLayer.HUD,
                                new MatrixHolder(poseHolderPlaceholder),
                                iconX, iconY, 0,
                                9, 9,
                                emptyStyle
                        )
                );

                if (stackFoodValue.nutrition > k) {
                    DrawStyle fullStyle = PaintFactory.ofIcon(stackFoodValue.nutrition - 1 == k ? this.halfSprite : this.fullSprite);

                    renderManager.collectGeometry(
                            new StyledElement(
                                    RenderLayer.HUD,
                                    new MatrixHolder(poseHolderPlaceholder),
                                    iconX, iconY, 0,
                                    9, 9,
                                    fullStyle
                            )
                    );
                }
            }

            if (nutritionLabel != null) {
                // The label is drawn at 0.75 scale, so its coordinates are multiplied by 4/3 to
                // land at the unscaled position of the last icon, shifted by the method_1727
                // result for the label. end() restores the pose before the saturation row.
                poseHolderPlaceholder.begin();
                poseHolderPlaceholder.scale5(0.75F, 0.75F);

                RenderState2 style = IconFactory.solidWithShadow(0xffdddddd);

                renderManager.collectText(new StyledLabel(
                        HashedKey.PRIMARY,
                        new MatrixHolder(poseHolderPlaceholder),
                        iconX * 4.0f / 3 - this.client.field_1772.method_1727(nutritionLabel) + 2.0f,
                        iconY * 4.0f / 3 + 2.0f,
                        FormattedText.fromString(nutritionLabel),
                        style
                ));

                poseHolderPlaceholder.end();
            }

            // Saturation
            iconY += 10;
            // The saturation row restarts from firstIconX and steps 6 left per icon.
            int saturationX = firstIconX;
            float absSaturation = Math.abs(stackFoodValue.getSaturationGain());
            for (int j = 0; j < saturationIcons * 2; j += 2) {
                // fraction is how much of this icon's two points is filled, and it picks the
                // sprite column: at least 1 uses u 21, above 0.5 uses u 14, above 0.25 uses u 7,
                // above 0 uses u 0, and anything else uses the empty u 28. A gain of 3.0 gives 1.5
                // (u 21) at j = 0 and 0.5 (u 7) at j = 2.
                float fraction = (absSaturation - j) / 2;
                saturationX -= 6;
                boolean isEmpty = absSaturation <= j;
                boolean colorTooltip = context.colorTooltipSaturation;
                int color = 0xffffffff;

                // Empty icons use alpha 122. With colorTooltipSaturation on, the configured colour
                // replaces this, alpha included, and the sprite row moves from v 27 to v 34.
                if (isEmpty) {
                    color = ColorUtil.withAlpha(0xffffffff, 10 * 12 + 2);
                }

                if (colorTooltip) {
                    color = context.colorSaturationColor.getCurrentRgb();
                }

                DrawStyle iconStyle = DrawStyle.DrawStyleBuilder.createDefault().setFill(
                        new TexturedRect2(
                                this.iconTexture,
                                fraction >= 1 ? 21 : fraction > 0.5 ? 14 : fraction > 0.25 ? 7 : fraction > 0 ? 0 : 28,
                                colorTooltip ? 34 : 27,
                                7, 7,
                                256, 256,
                                color
                        )
                ).build();

                renderManager.collectGeometry(new StyledElement(
                        RenderLayer.HUD,
                        new MatrixHolder(poseHolderPlaceholder),
                        saturationX, iconY, 0,
                        7, 7,
                        iconStyle
                ));
            }

            if (saturationLabel != null) {
                poseHolderPlaceholder.begin();
                poseHolderPlaceholder.scale5(0.75F, 0.75F);

                RenderState2 style = IconFactory.solidWithShadow(0xffdddddd);

                renderManager.collectText(new StyledLabel(
                        HashedKey.PRIMARY,
                        new MatrixHolder(poseHolderPlaceholder),
                        saturationX * 4.0f / 3 - this.client.field_1772.method_1727(saturationLabel) + 2.0f,
                        iconY * 4.0f / 3 + 1.0f,
                        FormattedText.fromString(saturationLabel),
                        style
                ));

                poseHolderPlaceholder.end();
            }
        });

        TickEvents.clientTicks.register((TickEvents.ClientTickListener) phase -> {
            if (!this.isLoaded()) return;
            if (phase != TickEvents.TickPhase.START) return;

            // Speed 1 moves the phase 0.1 per tick and speed 25 moves it 0.25; the default of 10
            // gives 0.1 + 9 * 0.15 / 24 = 0.15625. Reversing at 1.5 and -0.5 while clamping alpha
            // holds the overlays fully on or fully off for part of each swing.
            this.animationPhase += this.animationDirection * (0.1f + (context.animationSpeed - 1) * 0.15 / 24.0);

            if (this.animationPhase >= 1.5f) {
                this.animationDirection = -1;
            } else if (this.animationPhase <= -0.5f) {
                this.animationDirection = 1;
            }

            this.animationAlpha = Math.max(0, Math.min(1, this.animationPhase));
        });

        HudRenderEvents.cancellableRenderers.register(
                (HudRenderEvents.CancellableHudRenderer) (graphics, tickDelta) -> {
                    // Sets isEating on each call and lets rendering continue. The tail callback
                    // and canRenderEatingBar draw nothing until this has run.
                    this.isEating = true;
                    return Verdict.PASS;
                }
        );

        HudRenderCallback.RENDER_TAIL.register(
                (HudRenderCallback) graphics -> {
                    class_1657 player = this.client.field_1724;
                    if (!this.isEating || player == null || player.method_68878() || this.client.field_1761 == null || !this.client.field_1761.method_2908())
                        return;
                    if (this.client.field_1690.field_1842) return;

                    this.renderFoodOverlay(new GuiMatrixStack());
                }
        );
    }

    // Uses the same anchor as renderFoodOverlay, 91 right of centre and 39 above the bottom. It
    // dereferences field_1724 without a check, so a player must exist.
    public void renderHud(GuiMatrixStack pose) {
        if (!this.isLoaded()) return;

        class_1702 foodData = this.client.field_1724.method_7344();

        int left = UiDisplay.getScaledWidth() / 2 + 91;
        int top = UiDisplay.getScaledHeight() - 39;

        this.renderFoodBarBase(pose, ((HungerManagerAccessor) foodData).getFoodExhaustionLevel(), left, top);
    }

    public void renderFoodOverlay(GuiMatrixStack pose) {
        if (!this.isLoaded()) return;

        pose.setDepth(450);

        class_1657 player = this.client.field_1724;
        class_1799 heldStack = player.method_6047();
        class_1702 foodData = player.method_7344();

        int left = UiDisplay.getScaledWidth() / 2 + 91;
        int top = UiDisplay.getScaledHeight() - 39;
        // A loaded absorption module shifts the rows by its heightOffset.
        AbsorptionModule absorption = absorptionModule.get();
        if (absorption.isLoaded()) {
            top += (int) absorption.heightOffset;
        }

        // Saturation
        if (context.saturationOverlay) {
            // Current saturation is drawn with zero gain, so it starts at slot 0 and ignores the
            // pulse by using alpha 1.
            this.renderSaturationOverlay(pose, 0, foodData.method_7589(), left, top, 1.0f, context.colorSaturationOverlay);
        }

        // If method_7960 is true or the stack lacks custom data, only current saturation is shown.
        // animationAlpha is zeroed until the next START tick recomputes it.
        if (heldStack.method_7960() || !GameAccess.hasCustomData(heldStack)) {
            this.animationAlpha = 0f;
            return;
        }

        FoodValue foodValue = FoodHelper.getFoodValueFromStack(heldStack);
        if (context.foodGainOverlay) {
            this.renderFoodIcons(pose, foodValue.nutrition, foodData.method_7586(), left, top, this.animationAlpha);
        }

        if (context.saturationGainOverlay) {
            // The gain is capped so projected saturation never exceeds projected food. For
            // example, food 14 plus nutrition 6 gives 20, so at saturation 5 a gain of 19.2
            // becomes 20 - 5 = 15.
            int foodSum = foodData.method_7586() + foodValue.nutrition;
            this.renderSaturationOverlay(pose, foodData.method_7589() + foodValue.getSaturationGain() > foodSum ? (foodSum - foodData.method_7589()) : foodValue.getSaturationGain(), foodData.method_7589(), left, top, this.animationAlpha, context.colorSaturationGainOverlay);
        }
    }

    // exhaustion / 4 * 81 maps onto an 81-pixel width, so exhaustion 2.0 gives (int) 40.5 = 40.
    public void renderFoodBarBase(GuiMatrixStack pose, float exhaustion, int left, int top) {
        // Only the size of the exhaustion bar is computed; nothing is drawn.
        int exhaustionWidth = (int) (exhaustion / 4.0f * 81.0f);
        int barHeight = 9;
    }

    public void renderFoodIcons(GuiMatrixStack pose, int nutrition, int foodLevel, int left, int top, float alpha) {
        if (nutrition == 0) return;
        // Slots run from the one holding the current food level up to the projected level, which
        // is capped at 20. Food 13 with nutrition 4 gives firstIndex 6 and count ceil(8.5) - 6 =
        // 3.
        int firstIndex = foodLevel / 2, count = (int) Math.ceil(Math.min(20, foodLevel + nutrition) / 2.0f) - firstIndex;

        for (int index = firstIndex; index < firstIndex + count; index++) {
            int slotValue = 2 * index + 1;
            float slotX = left - index * 8 - 9;
            int slotSize = 16;
            SpriteIcon sprite;
            // A slot is full when its odd point 2 * index + 1 is below the projected total, and
            // half otherwise. In the example, slots 6, 7 and 8 test 13, 15 and 17 against 17 and
            // draw full, full and half.
            boolean filled = slotValue < (foodLevel + nutrition);
            if (this.client.field_1724.method_6059(this.hungerEffect)) {
                sprite = filled ? this.hungerFullSprite : this.hungerHalfSprite;
            } else {
                sprite = filled ? this.fullSprite : this.halfSprite;
            }
            // The pulse alpha tints both the background and the sprite, so each slot fades as a
            // whole.
            int color = ColorUtil.withAlpha(0xffffffff, (int) (alpha * 255.0f));

            DrawStyle backgroundStyle = PaintFactory.ofTintedIcon(this.hungerEmptyBackground, color);
            DrawStyle iconStyle = PaintFactory.ofTintedIcon(sprite, color);

            this.renderManager.collectGeometry(
                    new StyledElement(
                            RenderLayer.HUD,
                            new MatrixHolder(pose),
                            slotX, top, 0,
                            9, 9,
                            backgroundStyle
                    )
            );

            this.renderManager.collectGeometry(
                    new StyledElement(
                            RenderLayer.HUD,
                            new MatrixHolder(pose),
                            slotX, top, 0,
                            9, 9,
                            iconStyle
                    )
            );
        }
    }

    public void renderSaturationOverlay(GuiMatrixStack pose, float gain, float current, int right, int top, float alpha, boolean colored) {
        if (current + gain < 0) return;

        // With no gain, drawing starts at slot 0 and covers all current saturation. With a gain,
        // it starts at the slot holding current / 2. Current 5 with gain 2 gives firstIndex 2 and
        // count ceil(3.5) - 2 = 2.
        int firstIndex = gain != 0.0f ? Math.max(0, (int) current / 2) : 0, count = (int) Math.ceil(Math.min(20.0f, current + gain) / 2.0f) - firstIndex;
        int v = colored ? 9 : 0;
        for (int index = firstIndex; index < firstIndex + count; index++) {
            int slotX = right - index * 8 - 9;
            // remaining selects u 27, 18, 9 or 0 at the same thresholds as the tooltip, and values
            // at or below 0 draw nothing. In the example, slot 2 has 1.5 (u 27) and slot 3 has 0.5
            // (u 9). Colored output uses row v 9.
            float remaining = (current + gain) / 2 - index;
            int color = ColorUtil.withAlpha(colored ? context.colorSaturationColor.getCurrentRgb() : 0xffffffff, (int) (alpha * 255.0f));
            StyledElement element = new StyledElement(RenderLayer.HUD, new MatrixHolder(pose), slotX, top, 0, 9, 9, null);
            if (remaining >= 1.0f) {
                int u = 9 * 3;
                this.renderManager.collectGeometry(element.modify((StyledElement emptySprite) -> emptySprite.setStyle(DrawStyle.DrawStyleBuilder.createDefault().setFill(new TexturedRect2(this.iconTexture, u, v, 9, 9, 256, 256, color)).build())));
            } else if (remaining > 0.5) {
                int u = 9 * 2;
                this.renderManager.collectGeometry(element.modify((StyledElement emptySprite) -> emptySprite.setStyle(DrawStyle.DrawStyleBuilder.createDefault().setFill(new TexturedRect2(this.iconTexture, u, v, 9, 9, 256, 256, color)).build())));
            } else if (remaining > 0.25) {
                int u = 9 * 1;
                this.renderManager.collectGeometry(element.modify((StyledElement emptySprite) -> emptySprite.setStyle(DrawStyle.DrawStyleBuilder.createDefault().setFill(new TexturedRect2(this.iconTexture, u, v, 9, 9, 256, 256, color)).build())));
            } else if (remaining > 0.0f) {
                int u = 0;
                this.renderManager.collectGeometry(element.modify((StyledElement emptySprite) -> emptySprite.setStyle(DrawStyle.DrawStyleBuilder.createDefault().setFill(new TexturedRect2(this.iconTexture, u, v, 9, 9, 256, 256, color)).build())));
            }
        }
    }

    // Returns true only after queuing the health overlay. That requires healthGainOverlay,
    // isEating, a player for which method_68878 is false, and a held item with custom data.
    public boolean canRenderEatingBar() {
        if (!this.isLoaded() || !context.healthGainOverlay) return false;
        class_1657 player = this.client.field_1724;
        if (!this.isEating || player == null || player.method_68878() || !this.client.field_1761.method_2908())
            return false;
        class_1799 heldStack = player.method_6047();

        if (!heldStack.method_7960() && GameAccess.itemHasCustomData(heldStack.method_7909())) {
            GuiMatrixStack pose = new GuiMatrixStack();
            double screenWidth = UiDisplay.getScaledWidth();
            double screenHeight = UiDisplay.getScaledHeight();
            int healthCeil = (int) Math.ceil(player.method_6032());
            int offset = 0;
            int left = (int) Math.floor(screenWidth / 2.0) - 91;

            this.renderHealthOverlay(pose, heldStack, left, screenHeight);
        } else {
            return false;
        }
        return true;
    }

    private void renderHealthOverlay(GuiMatrixStack pose, class_1799 heldStack, int left, double y) {
        class_1657 player = this.client.field_1724;
        // maxHealthRow sets the row spacing used below: max health 20 gives 10, 100 gives 10 - 4 =
        // 6, and 160 or more reaches the floor of 3.
        int maxHealth = (int) Math.ceil(player.method_6063());
        int maxHealthRow = maxHealth / 20;
        float health = player.method_6032();
        int blinkIndex = -1;
        if (player.method_6059(class_1294.field_5924)) {
            // blinkIndex cycles through method_1738 modulo ceil(min(maxHealth, 20) + 5), which is
            // 25 at 20 max health.
            blinkIndex = (int) (long) this.client.field_1705.method_1738() % (int) Math.ceil(Math.min(maxHealth, 20.0F) + 5.0F);
        }

        // Predicted healing is truncated to whole points and capped by the health still missing.
        int predictedHealing = (int) this.predictHealing(player, heldStack);
        int healthCeil = (int) Math.ceil(health);
        // rowIndex is the row holding the top heart, and rowHealth is the health already in that
        // row. Health 25 gives row 1 with 5 filled and room for 15.
        int rowIndex = (int) Math.ceil(healthCeil / 20.0) - 1;
        int healing = Math.min(predictedHealing, maxHealth - healthCeil);
        int rowHealth = healthCeil - rowIndex * 20;
        int rowCapacity = 20 - rowHealth;
        int rowOffset = 0;
        // With heartsModule loaded above 20 health, drawing starts on a fresh row one step up with
        // a full 20 of room.
        if (this.heartsModule.isLoaded() && player.method_6032() > 20.0F) {
            rowIndex = 0;
            rowCapacity = 20;
            rowHealth = 0;
            rowOffset = 1;
        }

        // Each pass fills what fits in the current row, then moves one row up with 20 of room.
        // Health 15 with 8 healing and max health 40 draws 5 in row 0 and 3 in the next row.
        while (healing > 0) {
            int segment = Math.min(rowCapacity, healing);
            // 10 is default spacing, 3 is spacing in a tall column.
            int rowY = (int) Math.floor(y - 39.0 - ((rowOffset + rowIndex) * Math.max(10 - (maxHealthRow - 1), 3)) - 10.0 + 12.0) - 2;
            HeartRenderer.drawHealthRow(this.renderManager, pose, player, left, rowY, 0, 0, ColorUtil.withAlphaFactor(BASE_COLOR, this.animationAlpha * 0.75F), true, true, rowHealth, segment, healthCeil / 2, blinkIndex);
            ++rowOffset;
            healing -= segment;
            rowCapacity = 20;
            rowHealth = 0;
        }

    }

    private float predictHealing(class_1657 player, class_1799 stack) {
        // Full health predicts nothing. Otherwise regeneration is simulated only when the
        // projected food (capped at 20) reaches 18, a world exists and naturalRegen is on.
        // Projected saturation is capped at projected food.
        if (player.method_6032() >= player.method_6063()) {
            return 0.0F;
        } else {
            class_1702 foodData = player.method_7344();
            class_1937 world = player.field_6002;
            FoodValue foodValue = FoodHelper.getFoodValueFromStack(stack);
            int predictedFood = Math.min(foodData.method_7586() + foodValue.nutrition, 20);
            float saturationHealing = 0.0F;
            if ((float) predictedFood >= 18.0F && world != null && context.naturalRegen) {
                float predictedSat = Math.min(foodData.method_7589() + foodValue.getSaturationGain(), (float) predictedFood);
                saturationHealing = simulateSaturationHealing(predictedFood, predictedSat, ((HungerManagerAccessor) foodData).getFoodExhaustionLevel());
            }

            return saturationHealing;
        }
    }

    // Replays regeneration and returns the health gained. Each pass burns exhaustion, then heals.
    // At food 20 with saturation it spends up to maxSaturation over enough ticks to push
    // exhaustion past the threshold; at food 18 or 19 it heals 1 and adds maxSaturation. With the
    // default values, rising exhaustion drains saturation, then food, ending the loop.
    public static float simulateSaturationHealing(int food, float saturation, float exhaustion) {
        float healing = 0.0F;
        // A NaN exhaustion would never pass the drain test, and the outer loop would not end.
        if (!Float.isFinite(exhaustion) || !Float.isFinite(saturation)) {
            return 0.0F;
        }

        while (food >= 18) {
            while (exhaustion > exhaustionThreshold) {
                exhaustion -= exhaustionThreshold;
                if (saturation > 0.0F) {
                    saturation = Math.max(saturation - 1.0F, 0.0F);
                } else {
                    --food;
                }
            }

            // Saturation at or below Float.MIN_NORMAL counts as none, so a tiny remainder falls
            // through to the +1 branch.
            if (food >= 20 && Float.compare(saturation, Float.MIN_NORMAL) > 0) {
                float usedSat = Math.min(saturation, maxSaturation);
                // Math.nextUp makes the tick count carry exhaustion strictly above the threshold,
                // as the > drain test needs. For food 20, saturation 6 and exhaustion 0: one tick
                // heals 1 and adds 6, which drains to 2 with saturation 5, and the next pass heals
                // 5 / 6.
                int ticks = Math.max(1, (int) Math.ceil((Math.nextUp(exhaustionThreshold) - exhaustion) / usedSat));
                healing += usedSat / maxSaturation * (float) ticks;
                exhaustion += usedSat * (float) ticks;
            } else if (food >= 18) {
                ++healing;
                exhaustion += maxSaturation;
            }
        }

        return healing;
    }

    @Section(expanded = true)
    public static class SaturationSettings extends ModuleConfig {

        @Order(index = 0)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        /**
         * The range 1 to 25 gives a per-tick phase step of 0.1 to 0.25 in update2.
         */
        @Option(
                key = "animationSpeed",
                nameKey = "feather.modules.saturation.animationSpeed",
                defaultValue = "10",
                order = @Order(index = 1)
        )
        @Range(min = 1, max = 25)
        public int animationSpeed;

        /**
         * Stored under tooltipFoodValues; the default shiftOnly matches the SHIFT_ONLY option key.
         */
        @Option(
                key = "tooltipFoodValues",
                nameKey = "feather.modules.saturation.tooltipFoodValues",
                defaultValue = "shiftOnly",
                order = @Order(index = 2)
        )
        public TooltipMode tooltipMode;

        /**
         * Layout used by SaturationDataSource, disabled by default, with x set to 91 + 60.
         */
        @HudSetting(order = @Order(index = 3), id = "saturation")
        @HudDefault(
                anchor = HudAnchor.BOTTOM_CENTER,
                x = 91.0 + 60.0,
                nameKey = "feather.modules.saturation.hud",
                enabled = false
        )
        public SimpleHudElementConfig hudPosition;

        @Order(index = 20)
        public NamedEntry foodGainTitle = new NamedEntry("feather.titles.foodgain");

        @Option(
                key = "foodGainOverlay",
                nameKey = "feather.modules.saturation.gainoverlay",
                defaultValue = "true",
                order = @Order(index = 21)
        )
        public boolean foodGainOverlay;

        @Order(index = 30)
        public NamedEntry colorSaturationTitle = new NamedEntry("feather.titles.colorsaturation");

        /**
         * Colour read through getCurrentRgb for colored overlays and tooltip icons.
         */
        @Option(
                key = "colorSaturation",
                nameKey = "feather.modules.saturation.colorSaturation",
                defaultValue = "false/255/0/0",
                order = @Order(index = 31)
        )
        public ChromaColor colorSaturationColor;

        /**
         * Switches the held-item saturation gain overlay to colorSaturationColor and the v 9 row.
         */
        @Option(
                key = "colorSaturationGainOverlay",
                nameKey = "feather.modules.saturation.gainoverlay",
                order = @Order(index = 32)
        )
        public boolean colorSaturationGainOverlay;

        @Option(
                key = "colorSaturationOverlay",
                nameKey = "feather.modules.saturation.overlay",
                defaultValue = "true",
                order = @Order(index = 33)
        )
        public boolean colorSaturationOverlay;

        /**
         * Switches the tooltip saturation icons to colorSaturationColor and the v 34 row.
         */
        @Option(
                key = "colorTooltipSaturation",
                nameKey = "feather.modules.saturation.colorTooltipSaturation",
                order = @Order(index = 34)
        )
        public boolean colorTooltipSaturation;

        @Order(index = 40)
        public NamedEntry saturationTitle = new NamedEntry("feather.titles.saturation");

        @Option(
                key = "saturationGainOverlay",
                nameKey = "feather.modules.saturation.gainoverlay",
                defaultValue = "true",
                order = @Order(index = 41)
        )
        public boolean saturationGainOverlay;

        @Option(
                key = "saturationOverlay",
                nameKey = "feather.modules.saturation.overlay",
                defaultValue = "true",
                order = @Order(index = 42)
        )
        public boolean saturationOverlay;

        @Order(index = 50)
        public NamedEntry healthTitle = new NamedEntry("feather.titles.healthgain");

        @Option(
                key = "healthGainOverlay",
                nameKey = "feather.modules.saturation.healthGainOverlay",
                defaultValue = "true",
                order = @Order(index = 51)
        )
        public boolean healthGainOverlay;

        /**
         * When off, predictHealing returns 0, so the healing loop never runs and no hearts are
         * drawn.
         */
        @Option(
                key = "naturalRegen",
                nameKey = "feather.modules.saturation.naturalRegen",
                dependsOn = @DependsOn(
                        key = "healthGainOverlay"
                ),
                defaultValue = "true",
                order = @Order(index = 52)
        )
        public boolean naturalRegen;

        /**
         * ALWAYS has no branch of its own: the tooltip hooks test only NEVER and SHIFT_ONLY, so
         * ALWAYS shows the rows whenever the other conditions hold.
         */
        public enum TooltipMode {

            @EnumOption(
                    key = "never",
                    nameKey = "feather.modules.saturation.TooltipFoodValues.never"
            )
            NEVER,

            @EnumOption(
                    key = "shiftOnly",
                    nameKey = "feather.modules.saturation.TooltipFoodValues.shiftOnly"
            )
            SHIFT_ONLY,

            @EnumOption(
                    key = "always",
                    nameKey = "feather.modules.saturation.TooltipFoodValues.always"
            )
            ALWAYS;
        }

    }

}
