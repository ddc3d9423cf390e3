/*
 * Draws a customizable attack indicator. getAttackProgress turns the value passed in into a
 * progress number taken from block breaking, item drawing, eating, item cooldowns or held charge,
 * according to the settings, with 2.0 marking a fully charged state. renderIndicator draws the
 * sprite indicator, recoloured and scaled about an anchor below the window centre.
 * renderRingIndicator draws the same progress as a circular arc when the RING shape is chosen.
 * Both queue their output on layer 18 of the HudLayerRenderer, using one of two render layers
 * picked by disableNegativeColor.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.feather.mixin.client.MultiPlayerGameModeAccessor;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_9278;
import net.minecraft.class_9334;

import org.joml.Matrix4f;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.ATTACK_INDICATOR,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.attackindicator",
                iconUrl = "https://assets.cdn.example/game/mods/attackindicator.svg",
                description = "feather.moduledescription.attackindicator",
                keywords = {

                }
        )
)
public class AttackIndicatorModule extends ModBase<AttackIndicatorModule.Settings> {
    // Used when disableNegativeColor is true; it differs from negativeSprite only in using alpha
    // blending instead of invert blending.
    public static final RenderLayer positiveSprite = new RenderLayer(DepthState.ALWAYS_READ_ONLY, BlendState.ALPHA_BLEND, ColorMaskState.ALL);
    public static final RenderLayer negativeSprite = new RenderLayer(DepthState.ALWAYS_READ_ONLY, BlendState.INVERT_BLEND, ColorMaskState.ALL);
    private final class_310 mc;
    // Queue that receives every element this module draws; nothing is drawn directly.
    private final HudLayerRenderer renderQueue;

    @Inject
    AttackIndicatorModule(class_310 mc, HudLayerRenderer renderQueue) {
        this.mc = mc;
        this.renderQueue = renderQueue;
    }

    @Override
    public void onReload() {

    }

    // Draws one sprite region of texture at (x, y), scaled by the scale setting about the anchor
    // (half window width, half window height + 16), so the indicator grows around a fixed point
    // rather than its own corner. For a 480x270 window the anchor is (240, 151); a sprite at (232,
    // 147) with scale 2 is drawn at (224, 143) at double size. xOffset and yOffset are added
    // afterwards without scaling.
    public void renderIndicator(class_2960 texture, int x, int y, float width, float height, float u, float v, float regionWidth, float regionHeight) {
        ColorSetting colorSetting = getSettings().colorOverride;
        int rgb = colorSetting.getRgb();
        // Chroma takes precedence over the stored RGB.
        if (colorSetting.isChroma()) {
            rgb = BaseMatrixTransform.getInstance().getChromaColor();
        }

        float scale = (float) getSettings().scale;
        // With the module off, the sprite is drawn unscaled in white, overriding both the scale
        // and the colour settings.
        if (!this.isEnabled()) {
            scale = 1.0F;
            rgb = Color.WHITE.getRGB();
        }

        float scaledWidth = width * scale;
        float scaledHeight = height * scale;
        int centerX = class_310.method_1551().method_22683().method_4486() / 2;
        int centerY = class_310.method_1551().method_22683().method_4502() / 2 + 16;
        int offsetX = x - centerX;
        int offsetY = y - centerY;
        float drawX = centerX + offsetX * scale;
        float drawY = centerY + offsetY * scale;
        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new TintedTextureRegion(
                        texture,
                        u,
                        v,
                        regionWidth,
                        regionHeight,
                       rgb
                ))
                .build();

        // The current model matrix is copied into a new Matrix4f, so later changes to it do not
        // alter the queued element.
        this.renderQueue.submitForLayer(
                18L,
                new PlacedElement(
                        this.settings.disableNegativeColor ? positiveSprite : negativeSprite,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        drawX + getSettings().xOffset,
                        drawY + getSettings().yOffset,
                        0.0F,
                        scaledWidth,
                        scaledHeight,
                        style
                )
        );
    }

    // Draws the progress as an arc centred 12 pixels below the window centre, and only when
    // isEnabled3() is true and the shape is RING. The arc is skipped when progress is exactly 1.0,
    // not overcharged, and isCitizen is false. Values above 1, such as the 2.0 marker from
    // getAttackProgress, draw a full circle.
    public void renderRingIndicator() {
        if (!isEnabled3() || config.indicatorShape != Settings.IndicatorShape.RING) {
            return;
        }

        int centerX = class_310.method_1551().method_22683().method_4486() / 2;
        int centerY = class_310.method_1551().method_22683().method_4502() / 2 + 12;
        float attackProgress = getAttackProgress(mc.field_1724.method_7261(0.0F));
        boolean isOvercharged = attackProgress > 1.0f;
        // True only when method_7279() exceeds 5.0 and field_1692 is non-null with method_5805()
        // true; a full arc stays visible in that case.
        boolean isCitizen = mc.field_1724.method_7279() > 5.0F && this.mc.field_1692 != null && this.mc.field_1692.method_5805();
        float arcProgress = isOvercharged ? 1.0f : attackProgress;

        if (!isOvercharged && arcProgress == 1.0f && !isCitizen) {
            return;
        }

        ColorSetting colorSetting = getSettings().colorOverride;
        int rgb = colorSetting.getRgb();
        if (colorSetting.isChroma()) {
            rgb = BaseMatrixTransform.getInstance().getChromaColor();
        }

        // With scale 1 and ringThickness 1, diameter is 3 and innerRadius is 1, so the ratio
        // passed on is (3 - 1) / 3 ≈ 0.67. A progress of 0.5 gives an end angle of 180. Since
        // scale is at least 0.05 within its range, diameter always exceeds ringThickness and the
        // min keeps the thickness.
        double diameter = 2.0f * (float) getSettings().scale + config.ringThickness;
        float innerRadius = (float) Math.min(config.ringThickness, diameter);
        float startAngle = 0.0f;
        float endAngle = 360.0f * arcProgress;

        this.renderQueue.submitForLayer(
                18L,
                new ColoredPosition(
                        config.disableNegativeColor ? positiveSprite : negativeSprite,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        centerX,
                        centerY,
                        0.0F,
                        (float) diameter,
                        (float) ((diameter - innerRadius) / diameter),
                        startAngle,
                        endAngle,
                        ShapeStyle.ShapeStyleBuilder.defaults()
                                .setBackground(new SolidColor(rgb))
                                .build()
                )
        );
    }

    // Returns the first source that applies, in this order: the passed value under HIGH while
    // below 1; block breaking progress above 0; draw progress of an active field_8102, field_8399
    // or field_8547 item; use progress of a field_50075 or field_8574 item; the passed value under
    // MEDIUM while below 1; nonzero hand cooldowns; the held-charge 2.0 marker; the passed value
    // under LOW; and finally 1.0. Under HIGH an input of 0.4 is returned before breaking is
    // checked, while under MEDIUM a breaking progress of 0.3 wins.
    public float getAttackProgress(float partialTicks) {
        class_746 player = mc.field_1724;

        // Without a player, or with isEnabled3() false, the input is returned unchanged.
        if (player == null || !isEnabled3()) {
            return partialTicks;
        }

        class_1799 mainHand = player.method_6047();
        class_1799 offHand = player.method_6079();
        if (this.getSettings().weaponPriority == Settings.WeaponPriority.HIGH && partialTicks < 1.0f) {
            return partialTicks;
        }

        if (this.getSettings().blockBreaking && mc.field_1761 != null) {
            float breakingProgress = ((MultiPlayerGameModeAccessor) mc.field_1761).getBreakingProgress();
            if (breakingProgress > 0.0F) {
                return breakingProgress;
            }
        }

        if (this.getSettings().rangedWeaponDraw) {
            class_1799 activeStack = player.method_6030();
            class_1792 activeItem = activeStack.method_7909();
            if (activeItem == class_1802.field_8102) {
                float charge = class_1753.method_7722(72000 - player.method_6014());
                // A full charge of exactly 1.0 is reported as 2.0, so the ring treats it as
                // overcharged.
                return charge == 1.0f ? 2.0f : charge;
            }

            if (activeItem == class_1802.field_8399) {
                // The result is method_7935 minus method_6014, divided by class_1764.method_7775.
                // With those at 72000, 71990 and 25 it is 10 / 25 = 0.4, and anything at 1 or more
                // becomes 2.0.
                float progress = (float) (activeStack.method_7935(player) - player.method_6014()) / class_1764.method_7775(activeStack, player);
                return progress >= 1.0f ? 2.0f : progress;
            }
            if (activeItem == class_1802.field_8547) {
                // Same difference against a fixed divisor of 10, so a difference of 5 gives 0.5.
                float progress = (float) (activeStack.method_7935(player) - player.method_6014()) / 10.0f;
                return progress >= 1.0f ? 2.0f : progress;
            }
        }

        if (this.getSettings().eatingAndDrinking) {
            class_1799 activeStack = player.method_6030();
            class_1792 activeItem = activeStack.method_7909();

            if (activeStack.method_58694(class_9334.field_50075) != null || activeItem == class_1802.field_8574) {
                float progress = (float) player.method_6048() / activeStack.method_7935(player);

                // A ratio of exactly 0 is reported as 1.0, which renderRingIndicator skips unless
                // isCitizen is true.
                if (progress == 0.0f) {
                    return 1.0f;
                }

                return progress;
            }
        }

        if (this.getSettings().weaponPriority == Settings.WeaponPriority.MEDIUM && partialTicks < 1.0f) {
            return partialTicks;
        }

        if (this.getSettings().itemCooldowns) {
            // The off hand is checked first, so its cooldown wins when both hands have one.
            float offHandCooldown = player.method_7357().method_7905(offHand, 0.0f);
            if (offHandCooldown != 0.0f) {
                return offHandCooldown;
            }

            float mainHandCooldown = player.method_7357().method_7905(mainHand, 0.0f);
            if (mainHandCooldown != 0.0f) {
                return mainHandCooldown;
            }
        }

        class_9278 mainHandCharge = mainHand.method_58694(class_9334.field_49649);
        class_9278 offHandCharge = offHand.method_58694(class_9334.field_49649);

        if (this.getSettings().rangedWeaponDraw) {
            if ((mainHand.method_7909() == class_1802.field_8399 && mainHandCharge != null && !mainHandCharge.method_57442()) || (offHand.method_7909() == class_1802.field_8399 && offHandCharge != null && !offHandCharge.method_57442())) {
                return 2.0f;
            }
        }

        // Only LOW falls back to the passed value here; HIGH and MEDIUM reach this point only with
        // an input of 1 or more, and get 1.0.
        if (this.getSettings().weaponPriority == Settings.WeaponPriority.LOW) {
            return partialTicks;
        }

        return 1.0f;
    }

    @Configurable(visible = true)
    public static class Settings extends ModuleConfig {
        @Order(0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        @SettingInfo(key = "weaponPriority", translationKey = "feather.modules.attackindicator.weaponPriorityConfig", defaultValue = "high", order = @Order(1))
        public AttackIndicatorModule.Settings.WeaponPriority weaponPriority;

        @SettingInfo(key = "blockBreaking", translationKey = "feather.modules.attackindicator.blockBreaking", defaultValue = "true", order = @Order(2))
        public boolean blockBreaking;

        @SettingInfo(key = "rangedWeaponDraw", translationKey = "feather.modules.attackindicator.rangedWeaponDraw", defaultValue = "true", order = @Order(3))
        public boolean rangedWeaponDraw;

        @SettingInfo(key = "eatingAndDrinking", translationKey = "feather.modules.attackindicator.eatingAndDrinking", defaultValue = "true", order = @Order(4))
        public boolean eatingAndDrinking;

        @SettingInfo(key = "itemCooldowns", translationKey = "feather.modules.attackindicator.itemCooldowns", defaultValue = "true", order = @Order(5))
        public boolean itemCooldowns;

        @Order(20)
        public ModInfo appearanceTitle = new ModInfo("feather.titles.appearance");

        @SettingInfo(key = "indicatorShape", translationKey = "feather.modules.attackindicator.indicatorShape", defaultValue = "default", order = @Order(21))
        public AttackIndicatorModule.Settings.IndicatorShape indicatorShape;

        @SettingInfo(key = "ringThickness", translationKey = "feather.modules.attackindicator.ringThickness", defaultValue = "1", order = @Order(22), dependsOn = @Dependency(key = "indicatorShape", value = "ring"))
        @Range(min = 1, max = 5)
        public int ringThickness;

        @SettingInfo(key = "colorOverride", translationKey = "feather.modules.attackindicator.colorOverride", defaultValue = "false/255/255/255/255", order = @Order(23))
        public ColorSetting colorOverride;

        @SettingInfo(key = "scale", translationKey = "feather.commonterm.scale", defaultValue = "1", order = @Order(24))
        @Range(min = 0.05, max = 2.0)
        public double scale;

        /**
         * These offsets move the sprite only; renderRingIndicator ignores them.
         */
        @SettingInfo(key = "yOffset", translationKey = "feather.commonterm.yOffset", defaultValue = "0", order = @Order(25))
        @Range(min = -16, max = 16)
        public int yOffset;

        @SettingInfo(key = "xOffset", translationKey = "feather.commonterm.xOffset", defaultValue = "0", order = @Order(26))
        @Range(min = -16, max = 16)
        public int xOffset;

        @SettingInfo(key = "disableNegativeColor", translationKey = "feather.modules.attackindicator.disableNegativeColor", defaultValue = "false", order = @Order(27))
        public boolean disableNegativeColor;

        public enum WeaponPriority {
            @EnumOption(key = "low", translationKey = "feather.gui.browser.Quality.low")
            LOW,
            @EnumOption(key = "medium", translationKey = "feather.gui.browser.Quality.medium")
            MEDIUM,
            @EnumOption(key = "high", translationKey = "feather.gui.browser.Quality.high")
            HIGH;
        }

        public enum IndicatorShape {
            @EnumOption(key = "default", translationKey = "feather.commonterm.default")
            DEFAULT,
            @EnumOption(key = "ring", translationKey = "feather.modules.attackindicator.IndicatorShape.ring")
            RING;
        }
    }
}
