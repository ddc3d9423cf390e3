/*
 * Draws Minecraft hunger and saturation overlays: saturation pips over the food bar, a pulsing
 * preview of the food, saturation and health that a held food item would add, and food and
 * saturation icons inside item tooltips. initialize registers every listener. The tick listener
 * advances a shared animation phase into animatedAlpha and ticks the shared SaturationTracker, and
 * the render paths read both. HUD drawing runs from the HUD tail callback through
 * renderSaturationHud into renderHungerIcons and renderSaturationIcons. The health preview runs
 * from a render listener through renderHealthIcons, computeHealthGain and computeHealthRegen, and
 * neither HUD path draws until a cancellable HUD render event has set hudRendered.
 */
package net.selvotro.feather;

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
import net.minecraft.class_437;
import net.minecraft.class_6880;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * The HudModule annotation names SaturationValueSource as the element this module exposes, and
 * SaturationConfig is the typed config read throughout.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.SATURATION, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.saturation", iconUrl = "https://assets.client.example/assets/game/mods/saturation.svg", description = "wish.moduledescription.saturation", dependencies = {}))
@HudModule(hudElements = @ModuleInfo3(moduleClass = SaturationHud.SaturationValueSource.class))
public class SaturationHud extends HudModule2<SaturationHud.SaturationConfig> {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("Saturation");
    private static final int HUNGER_COLOR = 0xFFFF1313;
    // Mutable statics read by computeHealthRegen. MAX_SATURATION caps the saturation burnt per
    // healing step and is the exhaustion added per slow heal. EXHAUSTION_LIMIT is the exhaustion
    // that consumes one saturation or food point.
    public static float MAX_SATURATION = 6.0f;
    public static float EXHAUSTION_LIMIT = 4.0f;
    // Read through getValue in renderSaturationHud, which adds its rightShift to the bar's top
    // when that module is enabled.
    private static final ValueHolder<AutoHideHud> AUTOHIDE_HUD = ModuleRegistry2.lazy(AutoHideHud.class);

    // Consulted by renderHealthIcons: when it is enabled and health is above 20, the health
    // preview starts on a fresh row.
    private final HealthHudModule heartsHud;

    private final int tooltipGap = 3;
    private final int tooltipShift = -3;
    private final int tooltipPadding = 3;

    // Resolved once here for the tooltip-line listener; the tooltip render callback resolves the
    // same two codes inline, so both must change together.
    private final int SHIFT_KEY_LEFT = KeyCodeMappings.fromCommonKeyCode(16).getKeyCode();
    private final int SHIFT_KEY_RIGHT = KeyCodeMappings.fromCommonKeyCode(10016).getKeyCode();

    // Checked for every previewed food icon to choose the hunger-effect sprites over the normal
    // ones.
    private final class_6880<class_1291> hungerEffect = class_1294.field_5903;
    public final class_2960 saturationTexture = Identifiers.modId("textures/saturation.png");
    // Index 0 holds the untinted sprites and index 1 the tinted ones. Each row runs in fill order
    // quarter, half, three quarters, full, which saturationIcon's u / 9 lookup depends on.
    private final Sprite[][] saturationSprites = {
            createSaturationSprites(""),          // default
            createSaturationSprites("_tinted")    // tinted
    };
    // Sprites on the shared icon texture. The empty-hunger one is drawn under every previewed food
    // icon; the others are chosen per icon by fill and by whether hungerEffect is active.
    private final Sprite emptyHungerSprite = Sprite.create(Identifiers.minecraftId("hud/food_empty_hunger"), Sprite.ICONS_TEXTURE , 133, 27, 9, 9);
    private final Sprite halfHungerSprite = Sprite.create(Identifiers.minecraftId("hud/food_half_hunger"), Sprite.ICONS_TEXTURE , 98, 27, 9, 9);
    private final Sprite fullHungerSprite = Sprite.create(Identifiers.minecraftId("hud/food_full_hunger"), Sprite.ICONS_TEXTURE , 89, 27, 9, 9);
    private final Sprite emptySprite = Sprite.create(Identifiers.minecraftId("hud/food_empty"), Sprite.ICONS_TEXTURE , 16, 27, 9, 9);
    private final Sprite halfSprite = Sprite.create(Identifiers.minecraftId("hud/food_half"), Sprite.ICONS_TEXTURE , 61, 27, 9, 9);
    private final Sprite fullSprite = Sprite.create(Identifiers.minecraftId("hud/food_full"), Sprite.ICONS_TEXTURE , 52, 27, 9, 9);

    private final MinecraftGuiRenderManager renderManager;
    private final class_310 minecraft;

    // Swings between about -0.5 and 1.5 on ticks. Only its clamped copy animatedAlpha is used for
    // drawing, so the preview stays fully hidden or fully shown while the phase is outside 0 to 1.
    private float animationPhase = 0.0f;
    private float animatedAlpha = 0.0f;
    // Either 1 or -1; the tick listener flips it at the phase bounds.
    private byte animationDirection = 1;
    // Set by the cancellable HUD render event; both HUD drawing paths stay idle until it has been
    // set.
    private boolean hudRendered;

    // Shared by the tick listener, the attack listener, the value source and the renderers; its
    // getSaturation and getExhaustion feed every computed preview.
    final SaturationTracker saturationTracker = new SaturationTracker();

    @Inject
    SaturationHud(MinecraftGuiRenderManager minecraftUiRenderManager, class_310 minecraft, HealthHudModule hearts) {
        renderManager = minecraftUiRenderManager;
        this.minecraft = minecraft;
        heartsHud = hearts;
    }

    // Exposes the current saturation as a HUD value, returning 20f while
    // class_310.method_1551().field_1724 is null. Its position and background both come from
    // config.saturationHud.
    public class SaturationValueSource extends OverlayElement2 {
        @Override
        public Object getValue() {
            return class_310.method_1551().field_1724 != null ? saturationTracker.getSaturation() : 20f;
        }

        @Override
        public boolean isReversed() {
            return false;
        }

        @Override
        public HudBackgroundConfig backgroundConfig() {
            return config.saturationHud;
        }

        @Override
        public AnchoredPosition getConfig() {
            // Returns the same object as backgroundConfig, so moving the element and styling its
            // background edit one config entry.
            return backgroundConfig();
        }
    }

    /**
     * Adds callback methods for use later in the code
     */
    @Override
    public void initialize() {
        // Adds render listener
        RenderListener.LISTENERS.add(this::renderHealthOverlay);
        // Adds tooltips
        TooltipListener.EVENT.add((itemStack, tooltip) -> {
            // Appends two blank lines to qualifying food tooltips so the render callback below has
            // room for its two icon rows. Every check here mirrors one there; changing one gate
            // without the other leaves empty lines or icons drawn over text.
            if (!isEnabled3()) {
                return;
            }
            if (itemStack == null) {
                return;
            }
            // NEVER always suppresses; SHIFT_ONLY needs either shift key held when the tooltip is
            // built; ALWAYS passes.
            SaturationConfig.TooltipMode shouldShow = config.tooltipFoodValues;
            if (shouldShow == SaturationConfig.TooltipMode.NEVER
                    || (shouldShow == SaturationConfig.TooltipMode.SHIFT_ONLY
                    && !(KeyStates.isKeyPressed(SHIFT_KEY_LEFT) || KeyStates.isKeyPressed(SHIFT_KEY_RIGHT)))) {
                return;
            }
            if (MinecraftHelper.getCurrentScreen() == null) {
                return;
            }
            if (!MinecraftAccess.hasDataComponent(itemStack)) {
                return;
            }
            // Compares the item's stored values with the values in effect. Equal values with zero
            // hunger mean there is nothing to show, while differing values still qualify even when
            // hunger is zero.
            FoodUtils.FoodValues defaultFoodValues = FoodUtils.readFoodValues(itemStack);
            FoodUtils.FoodValues modifiedFoodValues = FoodUtils.getFoodValues(itemStack);
            if (defaultFoodValues == null || modifiedFoodValues == null
                    || (defaultFoodValues.equals(modifiedFoodValues) && defaultFoodValues.hunger == 0)) {
                return;
            }
            tooltip.add(TextUtils.literal("           "));
            tooltip.add(TextUtils.literal("           "));
        });
        // Render tooltip icons
        TooltipRenderCallback.AFTER_BACKGROUND.add(
                (matrixStack, itemStack, toolTipX, toolTipY, tooltipWidth, tooltipHeight) -> {
                    // Draws up to two rows beside the tooltip, hunger icons then saturation icons,
                    // each right-aligned and growing leftward. A row that would exceed ten icons
                    // gets an "Nx " multiplier label instead.
                    if (!isEnabled3()) {
                        return;
                    }
                    if (itemStack == null) {
                        return;
                    }
                    SaturationConfig.TooltipMode shouldShow = config.tooltipFoodValues;
                    if (shouldShow == SaturationConfig.TooltipMode.NEVER
                            || (shouldShow == SaturationConfig.TooltipMode.SHIFT_ONLY
                            && !(KeyStates.isKeyPressed(KeyCodeMappings.fromCommonKeyCode(16)
                            .getKeyCode()) || KeyStates.isKeyPressed(
                            KeyCodeMappings.fromCommonKeyCode(10016)
                                    .getKeyCode())))) {
                        return;
                    }
                    class_437 gui = MinecraftHelper.getCurrentScreen();
                    if (gui == null) {
                        return;
                    }
                    if (!MinecraftAccess.hasDataComponent(itemStack)) {
                        return;
                    }
                    // The reported tooltip size is trimmed before the edges are computed, so the
                    // icon rows are positioned from these reduced dimensions.
                    tooltipWidth = tooltipWidth - 2;
                    tooltipHeight = tooltipHeight - 26;

                    FoodUtils.FoodValues defaultFoodValues = FoodUtils.readFoodValues(itemStack);
                    FoodUtils.FoodValues modifiedFoodValues = FoodUtils.getFoodValues(itemStack);
                    if (defaultFoodValues == null || modifiedFoodValues == null) {
                        return;
                    }
                    if (defaultFoodValues.equals(modifiedFoodValues) && defaultFoodValues.hunger == 0) {
                        return;
                    }

                    // The larger of the stored and effective values sets how many icons are laid
                    // out, so a reduced effective value shows as partly empty or faded icons
                    // rather than a shorter row.
                    int biggestHunger = Math.max(defaultFoodValues.hunger, modifiedFoodValues.hunger);
                    float biggestSaturationIncrement =
                            Math.max(defaultFoodValues.getSaturation(), modifiedFoodValues.getSaturation());
                    // One icon per two points, rounded up. Hunger 7 gives ceil(3.5) = 4 icons.
                    // Hunger 25 gives 13, which exceeds ten, so the label becomes "13x " and a
                    // single icon is drawn; -25 gives "-13x ".
                    int barsNeeded = (int) Math.ceil(Math.abs(biggestHunger) / 2f);
                    boolean hungerOverflow = barsNeeded > 10;
                    String hungerText = hungerOverflow ? (biggestHunger < 0 ? -1 : 1) * barsNeeded + "x " : null;
                    if (hungerOverflow) {
                        barsNeeded = 1;
                    }
                    // Unlike hunger, at least one saturation icon is always laid out, so a
                    // saturation of 0 still draws one faded icon.
                    int saturationBarsNeeded = (int) Math.max(1, Math.ceil(Math.abs(biggestSaturationIncrement) / 2f));
                    boolean saturationOverflow = saturationBarsNeeded > 10;
                    String saturationText =
                            saturationOverflow ? (biggestSaturationIncrement < 0 ? -1 : 1) * saturationBarsNeeded + "x " : null;
                    if (saturationOverflow) {
                        saturationBarsNeeded = 1;
                    }

                    int toolTipBottomY = toolTipY + tooltipHeight + 1 + tooltipPadding;
                    int toolTipRightX = toolTipX + tooltipWidth + 1 + tooltipPadding;
                    int scaledHeight = WindowInfo.getFramebufferHeight();
                    // Rows go below the tooltip only if 20 more pixels still end above the
                    // framebuffer height minus padding; otherwise they sit 20 plus padding above
                    // the tooltip's top.
                    boolean shouldDrawBelow = toolTipBottomY + 20 < scaledHeight - tooltipPadding;
                    int rightX = toolTipRightX - tooltipPadding;
                    int topY = shouldDrawBelow ? toolTipBottomY : (toolTipY - 20) - tooltipPadding;
                    int bottomY = topY + 19;
                    int x = rightX - 2; // 2 px padding
                    int startX = x;
                    int y = bottomY - 18;
                    BoxStyle empty = IconFactory.spriteIcon(emptySprite);
                    // i steps in hunger points by two. The icon at i is filled when hunger exceeds
                    // i and is half when hunger - 1 equals i, so hunger 7 yields full, full, full,
                    // half from right to left, each 9 pixels further left over an empty backing
                    // icon.
                    for (int i = 0; i < barsNeeded * 2; i += 2) {
                        x = x - 9;
                        renderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), x, y, 0, 9, 9, empty));
                        if (modifiedFoodValues.hunger > i) {
                            BoxStyle food = IconFactory.spriteIcon(modifiedFoodValues.hunger - 1 == i ? halfSprite : fullSprite);
                            renderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), x, y, 0, 9, 9, food));
                        }
                    }
                    if (hungerText != null) {
                        matrixStack.pushMatrix();
                        // Text is drawn at 0.75 scale, so positions are multiplied by 4/3 to land
                        // at the unscaled pixel; subtracting the string width right-aligns the
                        // label just left of the last icon.
                        matrixStack.scale(0.75f, 0.75f);
                        TextStyle2 textStyle = Brushes.fromColorAntialiased(0xFFDDDDDD);
                        renderManager.submitText(new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(),
                                (x * 4f / 3f) - minecraft.field_1772.method_1727(hungerText) + 2, (y * 4f / 3f) + 2,
                                TextSequence.of(hungerText),
                                textStyle));
                        matrixStack.popMatrix();
                    }
                    // Saturation
                    y = y + 10; // second row
                    // The saturation row sits 10 pixels below the hunger row and starts again at
                    // the same right edge, stepping 6 pixels per 7-pixel icon.
                    x = startX;
                    float modifiedSaturationIncrement = modifiedFoodValues.getSaturation();
                    float absModifiedSaturationIncrement = Math.abs(modifiedSaturationIncrement);
                    for (int i = 0; i < saturationBarsNeeded * 2; i += 2) {
                        // Fill of this icon, in icons. For |saturation| 3.6, i = 0 gives 1.8 and
                        // the full frame at u 21, and i = 2 gives 0.8 and u 14; values at or below
                        // zero pick u 28.
                        float effectiveSaturationOfBar = (absModifiedSaturationIncrement - i) / 2;
                        x = x - 6;
                        // Icons past the effective saturation, which exist when the stored value
                        // is larger, get alpha 0x7A unless coloring replaces the color outright.
                        boolean shouldBeFaded = absModifiedSaturationIncrement <= i;
                        boolean colorSaturation = config.colorTooltipSaturation;
                        int fadedColor = 0xFF_FF_FF_FF;
                        if (shouldBeFaded) {
                            fadedColor = 0xFF_FF_FF_FF;
                            fadedColor = ColorUtil.withAlpha(fadedColor,0x7A);
                        }
                        if(colorSaturation){
                            fadedColor = config.colorSaturationColor.getChromaRgb();
                        }
                        // Frames lie side by side 7 pixels apart on the 256 by 256 saturation
                        // texture, in row 34 when colored and row 27 otherwise.
                        BoxStyle icon = BoxStyle.BoxStyleBuilder.obtain().setBackground(
                                new TextureView(saturationTexture,
                                                effectiveSaturationOfBar >= 1 ? 21 : effectiveSaturationOfBar > .5 ? 14
                                                        : effectiveSaturationOfBar > .25 ? 7
                                                                : effectiveSaturationOfBar > 0 ? 0 : 28,
                                                colorSaturation ? 34 : 27, 7, 7, 256, 256, fadedColor))
                                       .build();
                        renderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), x, y, 0, 7, 7, icon));
                    }
                    if (saturationText != null) {
                        matrixStack.pushMatrix();
                        matrixStack.scale(0.75f, 0.75f);
                        TextStyle2 satTextStyle = Brushes.fromColorAntialiased(0xFFDDDDDD);
                        renderManager.submitText(new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(),
                                (x * 4f / 3f) - minecraft.field_1772.method_1727(saturationText) + 2, (y * 4f / 3f) + 1,
                                TextSequence.of(saturationText),
                                satTextStyle));
                        matrixStack.popMatrix();
                    }
                }
                                                        );
        // Advances only in the START phase, so once per tick. The step is 0.1 at speed 1 and 0.1 +
        // 24 * 0.15 / 24 = 0.25 at speed 25; the default 10 gives 0.15625. The double expression
        // is narrowed back to float by the compound assignment.
        TickEvents.TICK_LISTENERS.add(phase -> {
            if (!isEnabled3()) {
                return;
            }
            if (phase != TickEvents.Phase.START) {
                return;
            }

            animationPhase += animationDirection * (0.1f + (config.animationSpeed - 1) * 0.15 / 24);

            // The phase travels 0.5 beyond each end of 0 to 1 before turning, so animatedAlpha
            // holds at 1 or at 0 for that stretch.
            if (animationPhase >= 1.5f) {
                animationDirection = -1;
            } else if (animationPhase <= -0.5f) {
                animationDirection = 1;
            }
            animatedAlpha = Math.max(0.0f, Math.min(1.0f, animationPhase));
            // The tracker is ticked only while the module is enabled, after the animation update.
            saturationTracker.tick(minecraft);
        });
        // Only attacks whose player is minecraft.field_1724 add pending exhaustion to the tracker.
        AttackListener.ATTACK_EVENT.add((player, target) -> {
            if (!isEnabled3()) {
                return;
            }
            if (player == minecraft.field_1724) {
                saturationTracker.addPendingExhaustion();
            }
        });
        // Records that a HUD render event has run and lets it proceed unchanged by returning PASS.
        HudRenderEvents.cancellableRenderEvent.add((matrixStack, type) -> {
            hudRendered = true;
            return TestResult.PASS;
        });
        HudRenderCallback.TAIL.add((matrixStack -> {
            class_1657 player = minecraft.field_1724;
            // Skips drawing until hudRendered is set, with no player, when player.method_68878()
            // is true, when field_1761 is missing or its method_2908() is false, or when the HUD
            // is hidden. renderSaturationHud dereferences the player, so the null check must stay
            // ahead of it.
            if (!hudRendered || player == null || player.method_68878() || minecraft.field_1761 == null || !minecraft.field_1761.method_2908()
                || GameOptionsWrapper.getInstance().isHudHidden()) {
                return;
            }
            renderSaturationHud(matrixStack);
        }));
    }

    @VisibleForTesting
    public float getAnimatedAlpha() {
        return animatedAlpha;
    }

    public SaturationTracker getSaturationTracker() {
        return saturationTracker;
    }

    public void renderExhaustionOverlay(ZLayerMatrixStack matrixStack) {
        if (!isEnabled3()) {
            return;
        }
        // Uses the same anchor as renderSaturationHud, 91 right of centre and 39 above the
        // framebuffer bottom, and hands the tracker's exhaustion to renderExhaustionBar.
        int left = WindowInfo.getFramebufferWidth() / 2 + 91;
        int top = WindowInfo.getFramebufferHeight() - 39;

        renderExhaustionBar(matrixStack, saturationTracker.getExhaustion(), left, top);
    }

    public void renderSaturationHud(ZLayerMatrixStack matrixStack) {
        if (!isEnabled3()) {
            return;
        }
        // Layer 450 applies to everything later submitted through this stack.
        matrixStack.setZLayer(450);

        class_1657 player = minecraft.field_1724;
        class_1799 heldItem = player.method_6047();
        class_1702 stats = player.method_7344();
        // Icons are placed leftward from left at 8 pixels per bar; top is 39 above the framebuffer
        // bottom.
        int left = WindowInfo.getFramebufferWidth() / 2 + 91;
        int top = WindowInfo.getFramebufferHeight() - 39;

        AutoHideHud autohideHUD = AUTOHIDE_HUD.getValue();
        if(autohideHUD.isEnabled3()){
            top += autohideHUD.rightShift;
        }
        float saturation = saturationTracker.getSaturation();

        // The current saturation is drawn at full alpha with zero gain, which makes
        // renderSaturationIcons start from bar 0.
        if (config.saturationOverlay) {
            renderSaturationIcons(matrixStack, 0.0F, saturation, left, top, 1.0f, config.colorSaturationOverlay);
        }

        // Without a food-bearing held item the gain overlays are skipped and animatedAlpha is
        // zeroed, though the next START tick recomputes it from animationPhase.
        FoodUtils.FoodValues foodValues =
                heldItem.method_7960() || !MinecraftAccess.hasDataComponent(heldItem) ? null : FoodUtils.getFoodValues(heldItem);
        if (foodValues == null) {
            animatedAlpha = 0.0f;
            return;
        }
        if (config.foodGainOverlay) {
            renderHungerIcons(matrixStack, foodValues.hunger, stats.method_7586(), left, top,
                              animatedAlpha
            );
        }
        if (config.saturationGainOverlay) {
            // Saturation after eating may not exceed the food level. With food 14, hunger 6,
            // saturation 5 and food saturation 19.2, the new level 24.2 is above 20, so the drawn
            // gain becomes 20 - 5 = 15.
            int newFoodValue = stats.method_7586() + foodValues.hunger;
            float newSaturationValue = saturation + foodValues.getSaturation();
            // cap
            float saturationGained = newSaturationValue > newFoodValue ? newFoodValue - saturation : foodValues.getSaturation();
            renderSaturationIcons(matrixStack, saturationGained, saturation, left, top,
                                  animatedAlpha, config.colorSaturationGainOverlay
            );
        }
    }

    public void renderExhaustionBar(ZLayerMatrixStack matrixStack, float exhaustion, int left, int top) {
        float maxExhaustion = 4.0f;
        float ratio = exhaustion / maxExhaustion;
        int width = (int) (ratio * 81);
        int height = 9;
    }

    public void renderHungerIcons(ZLayerMatrixStack matrixStack, int hungerRestored, int foodLevel, int left, int top,
                                  float alpha
                                 ) {
        // A zero restore draws nothing; a negative one makes endBar fall below startBar, so the
        // loop draws nothing either.
        if (hungerRestored == 0) {
            return;
        }
        // Bars run from the one holding the current level to the one holding the new level capped
        // at 20. Food 13 and restore 4 give start 6 and end ceil(17 / 2) = 9, so bars 6, 7 and 8
        // at x = left - iii * 8 - 9.
        int startBar = foodLevel / 2;
        int endBar = (int) Math.ceil(Math.min(20, foodLevel + hungerRestored) / 2f);
        int barsNeeded = endBar - startBar;
        for (int iii = startBar; iii < startBar + barsNeeded; iii++) {
            int idx = iii * 2 + 1;
            float xxx = left - iii * 8 - 9;
            int icon = 16;
            // idx is the odd point that completes bar iii. With a total of 17, idx 13 and 15 are
            // full and idx 17 is half.
            boolean full = idx < foodLevel + hungerRestored;
            Sprite sprite;
            if (minecraft.field_1724.method_6059(hungerEffect)) {
                sprite = full ? fullHungerSprite : halfHungerSprite;
            } else {
                sprite = full ? fullSprite : halfSprite;
            }

            // Every icon shares one white color whose alpha is alpha * 255, and an empty hunger
            // backing is drawn beneath each.
            int alphaCoded = ColorUtil.withAlpha(0xFF_FF_FF_FF, (int) (alpha * 255));
            BoxStyle emptyStyle = IconFactory.spriteIcon(emptyHungerSprite, alphaCoded);
            BoxStyle spriteStyle = IconFactory.spriteIcon(sprite, alphaCoded);

            renderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), xxx, top, 0, 9, 9, emptyStyle));
            renderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), xxx, top, 0, 9, 9, spriteStyle));
        }
    }

    // u is the offset of a 9-pixel frame (0, 9, 18 or 27) and textureY picks the untinted row 0 or
    // tinted row 9. When isVulkanModLoaded is true the matching prebuilt sprite is used, indexed
    // by row and u / 9; otherwise a 9 by 9 region of the 256 by 256 texture is used.
    private BoxStyle saturationIcon(int u, int textureY, int color) {
        if (VulkanModDetector.isVulkanModLoaded()) {
            return IconFactory.spriteIcon(saturationSprites[textureY == 0 ? 0 : 1][u / 9], color);
        }
        return BoxStyle.BoxStyleBuilder.obtain().setBackground(
                new TextureView(saturationTexture, u, textureY, 9, 9, 256, 256, color)).build();
    }

    // Builds the four 9 by 9 frames of one row from saturationTexture, at x = ind * 9 and at y 0
    // for an empty suffix or 9 for any other. Each frame is registered under hud/saturation/ plus
    // its name and suffix.
    private Sprite[] createSaturationSprites(String suffix) {
        // quarter, half, ..., full
        String[] names = new String[] {"quarter", "half", "three_quarters", "full"};
        Sprite[] sprites = new Sprite[names.length];
        for (int ind = 0; ind < names.length; ind++) {
            sprites[ind] = Sprite.create(
                    Identifiers.modId("hud/saturation/" + names[ind] + suffix), saturationTexture,
                    ind * 9, suffix.isEmpty() ? 0 : 9, 9, 9
            );
        }
        return sprites;
    }

    public void renderSaturationIcons(ZLayerMatrixStack matrixStack, float saturationGained, float saturationLevel,
                                      int left, int top, float alpha, boolean colorTexture
                                     ) {
        // A negative total draws nothing.
        if (saturationLevel + saturationGained < 0) {
            return;
        }

        // With a gain, drawing starts at the bar holding the current level, so only changed bars
        // get the preview; without one, every bar from 0 is drawn.
        int startBar = saturationGained != 0 ? Math.max(0, (int) saturationLevel / 2) : 0;
        // Level 5 and gain 6 give start 2 and end ceil(11 / 2) = 6, so four bars. The total is
        // capped at 20, so there are never more than ten bars.
        int endBar = (int) Math.ceil(Math.min(20.0f, saturationLevel + saturationGained) / 2f);
        int barsNeeded = endBar - startBar;

        int textureY = colorTexture ? 9 : 0;  // selects the tinted texture row

        // endBatch sits in finally, so a failure while drawing the row still closes the batch
        // opened here.
        renderManager.beginBatch();
        try {
            renderSaturationRow(matrixStack, saturationGained, saturationLevel, left, top,
                                alpha, colorTexture, startBar, barsNeeded, textureY
            );
        } finally {
            renderManager.endBatch();
        }
    }

    private void renderSaturationRow(ZLayerMatrixStack matrixStack, float saturationGained, float saturationLevel,
                                     int left, int top, float alpha, boolean colorTexture, int startBar,
                                     int barsNeeded, int textureY
                                    ) {
        for (int iii = startBar; iii < startBar + barsNeeded; iii++) {
            int xxx = left - iii * 8 - 9;
            // Fill of bar iii, in bars. A total of 11 gives 5.5 - 5 = 0.5 for bar 5, which is not
            // above .5 but is above .25, so u 9 is chosen. A fill of 1 or more picks the full
            // frame at u 27, and 0 or less draws nothing.
            float effectiveSaturationOfBar = (saturationLevel + saturationGained) / 2 - iii;

            // Colored icons take the configured chroma color; either way the alpha byte is
            // replaced by alpha * 255.
            int originalColor = colorTexture ? config.colorSaturationColor.getChromaRgb() : 0xFF_FF_FF_FF;
            int color = ColorUtil.withAlpha(originalColor, (int) (alpha * 255));

            // One command is built per bar with no style, and update attaches the chosen frame
            // before submission.
            BackgroundRenderCommand baseData = new BackgroundRenderCommand(RenderState.OPAQUE_BLEND,
                                             matrixStack.createTransform(),
                                             xxx, top, 0,9, 9, null
            );

            if (effectiveSaturationOfBar >= 1) {
                int u = 27;
                renderManager.submitRect(baseData.update(b -> b.setStyle(saturationIcon(u, textureY, color))));
            } else if (effectiveSaturationOfBar > .5) {
                int u = 18;
                renderManager.submitRect(baseData.update(b -> b.setStyle(saturationIcon(u, textureY, color))));
            } else if (effectiveSaturationOfBar > .25) {
                int u = 9;
                renderManager.submitRect(baseData.update(b -> b.setStyle(saturationIcon(u, textureY, color))));
            } else if (effectiveSaturationOfBar > 0) {
                int u = 0;
                renderManager.submitRect(baseData.update(b -> b.setStyle(saturationIcon(u, textureY, color))));
            }
        }
    }

    // Registered as a render listener. It returns true only after the health preview was drawn.
    // Every early exit returns false: module or option off, hudRendered unset, no player,
    // player.method_68878() true, field_1761.method_2908() false, or no food item in hand.
    public boolean renderHealthOverlay(ZLayerMatrixStack matrixStack) {

        if (!isEnabled3() || !config.healthGainOverlay) {
            return false;
        }
        class_1657 player = minecraft.field_1724;
        if (!hudRendered || player == null || player.method_68878() || !minecraft.field_1761.method_2908()) {
            return false;
        }
        class_1799 heldItem = player.method_6047();
        if (heldItem.method_7960() || !MinecraftAccess.hasDataComponent(heldItem)) {
            return false;
        }
        double width = WindowInfo.getFramebufferWidth();
        double height = WindowInfo.getFramebufferHeight();
        float health = player.method_6032();
        int renderHealth = (int) Math.ceil(health);
        int row = 0;
        // Heart rows begin 91 pixels left of the horizontal centre.
        int x = (int) Math.floor(width / 2.0D) - 91;
        renderHealthIcons(matrixStack, heldItem, x, height);
        return true;
    }

    // Lays the predicted heal over the heart rows, twenty health per row, filling what the current
    // row lacks before moving up to fresh rows.
    private void renderHealthIcons(ZLayerMatrixStack matrixStack, class_1799 heldItem, int x, double height) {
        class_1657 player = minecraft.field_1724;
        int maxHealth = (int) Math.ceil(player.method_6063());
        int maxHealthRows = maxHealth / 20;
        float health = player.method_6032();
        // regenIndex stays -1 unless player.method_6059(class_1294.field_5924) is true; otherwise
        // it is reduced modulo ceil(min(maxHealth, 20) + 5).
        int regenIndex = -1;
        if (player.method_6059(class_1294.field_5924)) {
            long tickCount = MinecraftHelper.getHudScale();
            regenIndex = (int) tickCount % (int) Math.ceil(Math.min(maxHealth, 20.0f) + 5.0f);
        }
        int healAmount = (int) computeHealthGain(player, heldItem);
        int renderHealth = (int) Math.ceil(health);
        // healthRows is the index of the row holding current health. Health 35 gives ceil(35 / 20)
        // - 1 = 1, healthPos 35 - 20 = 15, and 5 missing in that row.
        int healthRows = (int) Math.ceil((double) renderHealth / 20.0D) - 1;
        // The heal is capped at the health still missing, so max 20, health 15 and heal 8 draw
        // only 5.
        int adjustedHealAmount = Math.min(healAmount, maxHealth - renderHealth);
        int healthPos = renderHealth - healthRows * 20;
        int currentMissingBar = 20 - healthPos;
        int row = 0;
        // With heartsHud enabled and health above 20, drawing restarts at row 1 with an empty
        // 20-point row.
        if (heartsHud.isEnabled3() && player.method_6032() > 20) {
            healthRows = 0;
            currentMissingBar = 20;
            healthPos = 0;
            row = 1;
        }

        // Each pass draws at most what the current row lacks, then moves one row up with a full 20
        // to fill. Max 40, health 15 and heal 10 draw 5 on row 0 and 5 on row 1.
        while (adjustedHealAmount > 0) {
            int cappedHeal = Math.min(currentMissingBar, adjustedHealAmount);
            // Row spacing is max(10 - (maxHealthRows - 1), 3): 10 pixels for one row of maximum
            // health, 9 for two, and never below 3.
            int y = (int) Math.floor(height - 39.0D - (double) ((row + healthRows) *
                                                                Math.max(10 - (maxHealthRows - 1), 3)
            ) - 10.0D + 12.0D) - 2;
            // Hearts are tinted with HUNGER_COLOR, its alpha scaled by animatedAlpha * 0.75, so
            // the preview pulses with the food overlay.
            HeartRenderer.renderHearts(renderManager,matrixStack, player, x, y, 0, 0,
                                       ColorUtil.multiplyAlpha(HUNGER_COLOR, animatedAlpha * 0.75F),
                                       true, true, healthPos, cappedHeal, renderHealth / 2,
                                       regenIndex
            );
            row++;
            adjustedHealAmount -= cappedHeal;
            currentMissingBar = 20;
            healthPos = 0;
        }
    }

    // Predicts healing only from natural regeneration. It gives none at or above max health,
    // without food values, with naturalRegen off, or unless food after eating, capped at 20,
    // reaches 18.
    private float computeHealthGain(class_1657 player, class_1799 food) {
        if (player.method_6032() >= player.method_6063()) {
            return 0;
        }
        class_1702 stats = player.method_7344();
        class_1937 world = player.field_6002;
        FoodUtils.FoodValues values = FoodUtils.getFoodValues(food);
        if (values == null) {
            return 0;
        }
        int foodLevel = Math.min(stats.method_7586() + values.hunger, 20);
        float healthIncrement = 0.0f;
        if (foodLevel >= 18f && world != null && config.naturalRegen) {
            // Saturation after eating is capped at the new food level before the simulation runs.
            float saturationLevel = Math.min(saturationTracker.getSaturation() + values.getSaturation(), foodLevel);
            float exhaustionLevel = saturationTracker.getExhaustion();
            healthIncrement = computeHealthRegen(foodLevel, saturationLevel, exhaustionLevel);
        }
        return healthIncrement;
    }

    // Simulates natural regeneration until food drops below 18 and returns the total health
    // gained. Each heal adds exhaustion, and exhaustion above EXHAUSTION_LIMIT spends saturation
    // and then food, which is what ends the outer loop.
    public static float computeHealthRegen(int foodLevel, float saturationLevel, float exhaustionLevel) {
        float health = 0.0f;
        // An infinite or NaN input could keep the exhaustion loop from ever reducing the value, so
        // such input returns 0.
        if (!Float.isFinite(exhaustionLevel) || !Float.isFinite(saturationLevel)) {
            return 0.0f;
        }
        while (foodLevel >= 18) {
            // Every EXHAUSTION_LIMIT of excess exhaustion removes one saturation point, or one
            // food point once saturation is 0.
            while (exhaustionLevel > EXHAUSTION_LIMIT) {
                exhaustionLevel -= EXHAUSTION_LIMIT;
                if (saturationLevel > 0.0f) {
                    saturationLevel = Math.max(saturationLevel - 1.0f, 0.0f);
                } else {
                    --foodLevel;
                }
            }
            // Full food with saturation above Float.MIN_NORMAL heals in saturation-sized steps.
            // Food 20, saturation 6 and exhaustion 0 give ceil((nextUp(4) - 0) / 6) = 1 step,
            // health 6 / 6 = 1 and exhaustion 6; the next pass drains that to 2 with saturation 5.
            if (foodLevel >= 20 && Float.compare(saturationLevel, Float.MIN_NORMAL) > 0) {
                float limitedSaturationLevel = Math.min(saturationLevel, MAX_SATURATION);
                float exhaustionUntilAboveMax = Math.nextUp(EXHAUSTION_LIMIT) - exhaustionLevel;
                int numIterationsUntilAboveMax =
                        Math.max(1, (int) Math.ceil(exhaustionUntilAboveMax / limitedSaturationLevel));
                // Health scales with the saturation spent, with a full MAX_SATURATION step giving
                // 1. The iteration count lifts exhaustion just above the limit so the next drain
                // pass fires.
                health += (limitedSaturationLevel / MAX_SATURATION) * numIterationsUntilAboveMax;
                exhaustionLevel += limitedSaturationLevel * numIterationsUntilAboveMax;
            } else {
                // Slow path: 1 health and MAX_SATURATION exhaustion per step. Food 18, saturation
                // 0 and exhaustion 0 heal 1, then the drain drops food to 17 and the loop ends
                // with 1.
                if (foodLevel >= 18) {
                    health += 1.0f;
                    exhaustionLevel += MAX_SATURATION;
                }
            }
        }
        return health;
    }

    // Settings are grouped under ModDescriptor title fields and ordered by their @Order values.
    public static class SaturationConfig extends ModuleConfig {

        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        /**
         * The 1 to 25 range bounds the tick listener's step formula, so widening it changes the
         * fastest and slowest pulse rates.
         */
        @SuppressWarnings("unused")
        @SettingInfo(
                key = "animationSpeed",
                translationKey = "wish.modules.saturation.animationSpeed",
                defaultValue = "10",
                order = @Order(value = 1)
        )
        @Range(min = 1, max = 25)
        public int animationSpeed;

        /**
         * Read by both tooltip listeners; the default shiftOnly corresponds to SHIFT_ONLY.
         */
        @SuppressWarnings("unused")
        @SettingInfo(
                key = "tooltipFoodValues",
                translationKey = "wish.modules.saturation.tooltipFoodValues",
                defaultValue = "shiftOnly",
                order = @Order(value = 2)
        )
        public TooltipMode tooltipFoodValues;

        /**
         * Position of SaturationValueSource, returned by both its backgroundConfig and its
         * getConfig.
         */
        @SuppressWarnings("unused")
        @ConfigOption(order = @Order(value = 3), key = "saturation")
        @HudPosition(anchor = Anchor.BOTTOM_CENTER, offsetX = 151, title = "wish.commonterm.hud", scalable = false)
        public HudBackgroundConfig saturationHud;

        @Order(value = 20)
        public ModDescriptor foodGainTitle = new ModDescriptor("wish.titles.foodgain");

        @SettingInfo(
                key = "foodGainOverlay",
                translationKey = "wish.modules.saturation.gainoverlay",
                defaultValue = "true",
                order = @Order(value = 21)
        )
        public boolean foodGainOverlay;

        @Order(value = 30)
        public ModDescriptor colorSaturationTitle = new ModDescriptor("wish.titles.colorsaturation");

        /**
         * Chroma color used by tinted saturation icons in the HUD and in tooltips whenever the
         * matching color flag is on.
         */
        @SettingInfo(
                key = "colorSaturation",
                translationKey = "wish.modules.saturation.colorSaturation",
                defaultValue = "false/255/0/0",
                order = @Order(value = 31)
        )
        public ColorSetting colorSaturationColor;

        /**
         * Selects tinted icons for the saturation gain preview in renderSaturationHud.
         */
        @SuppressWarnings("unused")
        @SettingInfo(
                key = "colorSaturationGainOverlay",
                translationKey = "wish.modules.saturation.gainoverlay",
                order = @Order(value = 32)
        )
        public boolean colorSaturationGainOverlay;

        /**
         * Selects tinted icons for the base saturation overlay.
         */
        @SettingInfo(
                key = "colorSaturationOverlay",
                translationKey = "wish.modules.saturation.overlay",
                defaultValue = "true",
                order = @Order(value = 33)
        )
        public boolean colorSaturationOverlay;

        /**
         * Replaces the tooltip saturation icon color, including the faded alpha, with the chroma
         * color and switches to the tinted texture row.
         */
        @SettingInfo(
                key = "colorTooltipSaturation",
                translationKey = "wish.modules.saturation.colorTooltipSaturation",
                order = @Order(value = 34)
        )
        public boolean colorTooltipSaturation;

        @Order(value = 40)
        public ModDescriptor saturationTitle = new ModDescriptor("wish.titles.saturation");

        /**
         * Toggles the saturation gain preview drawn from the held food item's values.
         */
        @SettingInfo(
                key = "saturationGainOverlay",
                translationKey = "wish.modules.saturation.gainoverlay",
                defaultValue = "true",
                order = @Order(value = 41)
        )
        public boolean saturationGainOverlay;

        /**
         * Toggles the always-drawn current saturation overlay.
         */
        @SettingInfo(
                key = "saturationOverlay",
                translationKey = "wish.modules.saturation.overlay",
                defaultValue = "true",
                order = @Order(value = 42)
        )
        public boolean saturationOverlay;

        @Order(value = 50)
        public ModDescriptor healthGainTitle = new ModDescriptor("wish.titles.healthgain");


        /**
         * Gates the whole health preview in renderHealthOverlay.
         */
        @SettingInfo(
                key = "healthGainOverlay",
                translationKey = "wish.modules.saturation.healthGainOverlay",
                defaultValue = "true",
                order = @Order(value = 51)
        )
        public boolean healthGainOverlay;

        /**
         * Only computeHealthGain reads this; when it is false the predicted gain is 0 and the
         * health preview draws nothing.
         */
        @SettingInfo(
                key = "naturalRegen",
                translationKey = "wish.modules.saturation.naturalRegen",
                dependsOn = @Dependency(key = "healthGainOverlay"),
                defaultValue = "true",
                order = @Order(value = 52)
        )
        public boolean naturalRegen;

        /**
         * NEVER hides tooltip icons, SHIFT_ONLY needs a shift key held, and ALWAYS shows them
         * whenever a screen is open and the item has differing or nonzero food values.
         */
        public enum TooltipMode {
            @EnumOption(key = "never", translationKey = "wish.modules.saturation.TooltipFoodValues.never")
            NEVER,
            @EnumOption(key = "shiftOnly", translationKey = "wish.modules.saturation.TooltipFoodValues.shiftOnly")
            SHIFT_ONLY,
            @EnumOption(key = "always", translationKey = "wish.modules.saturation.TooltipFoodValues.always")
            ALWAYS
        }
    }
}
