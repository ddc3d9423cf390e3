/*
 * Draws the attack-strength indicator on the HUD, either as a textured sprite via drawSprite or as
 * a ring via renderRing, and queues each one in the scene queue's hudBelowBlur phase. Both paths
 * read the same config for tint, chroma and scale, and both pick a blend state from
 * disableNegativeColor. The ring's fill comes from adjustProgress, which passes the raw value to
 * ItemUseProgress together with the config while the module is enabled and a player exists. The
 * nested config class declares the settings with their keys, defaults, ranges and display order.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.ATTACK_INDICATOR,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.attackindicator",
                iconUrl = "https://assets.mods.example/assets/game/mods/attackindicator.svg",
                description = "wish.moduledescription.attackindicator",
                sides = {}
        )
)
public class AttackStrengthState extends ModBase<AttackStrengthState.AttackIndicatorConfig> {
    // Plain alpha blending, used when disableNegativeColor is true.
    public static final RenderState alphaState = new RenderState(DepthState.ALWAYS_READ_ONLY, BlendState.ALPHA_BLEND, ColorComponents.ALL, true);
    // Inverting blend, used by default so the indicator inverts the colours beneath it.
    public static final RenderState invertColorState = new RenderState(DepthState.ALWAYS_READ_ONLY, BlendState.INVERT_BLEND, ColorComponents.ALL, true);
    private final class_310 minecraft;
    private final PhaseSceneQueue sceneQueue;

    @Inject
    AttackStrengthState(class_310 minecraft, PhaseSceneQueue sceneStorage) {
        this.minecraft = minecraft;
        this.sceneQueue = sceneStorage;
    }

    // Redraws one sprite from the atlas at a position scaled about a fixed midpoint. The source
    // rectangle (u, v, uWidth, vHeight) and the tint go into the box style's background, and the
    // width and height are multiplied by the scale.
    public void drawSprite(
            ZLayerMatrixStack matrixStack, class_2960 atlasLocation,
            int x, int y,
            float width, float height,
            float u, float v,
            float uWidth, float vHeight
    ) {
        var color = getConfig().colorOverride;

        int rgb = color.getRgb();
        // Chroma ignores the stored RGB and uses the current rainbow colour, so the tint can
        // change every frame.
        if (color.isChroma())
            rgb = Fonts.rainbowColor();

        float scale = (float) getConfig().scale;

        // With the module off, the sprite keeps its given size and position, apart from the
        // offsets, and is drawn white, whatever the config holds.
        if (!isEnabled3()) {
            scale = 1;
            rgb = Color.WHITE.getRGB();
        }

        float scaledWidth = width * scale;
        float scaledHeight = height * scale;

        int xMid = class_310.method_1551().method_22683().method_4486() / 2;
        // The vertical midpoint sits 16 units below half the height; renderRing uses 12 for its
        // own centre.
        int yMid = class_310.method_1551().method_22683().method_4502() / 2 + 16;

        int xDif = x - xMid;
        int yDif = y - yMid;

        // Scaling works on the distance from the midpoint, so the sprite grows around that point
        // and not around its corner: xMid 200, x 192, scale 2 gives 200 + (-8 × 2) = 184.
        float x1 = xMid + xDif * scale;
        float y1 = yMid + yDif * scale;

        BoxStyle unitStyle = BoxStyle.BoxStyleBuilder
                .obtain()
                .setBackground(new TextureView(atlasLocation, u, v, uWidth, vHeight, rgb))
                .build();

        // The x and y offsets are added after scaling, so they move the sprite by whole units
        // whatever the scale.
        sceneQueue.submitScene(RenderPhase.hudBelowBlur(),
                new BackgroundRenderCommand(config.disableNegativeColor ? alphaState : invertColorState, matrixStack.createTransform(),
                        x1 + getConfig().xOffset, y1 + getConfig().yOffset, 0, scaledWidth, scaledHeight, unitStyle)
        );
    }

    public void renderRing(ZLayerMatrixStack matrixStack) {
        // Draws nothing unless the module is on and the RING shape is chosen; the DEFAULT shape is
        // left to the sprite path.
        if (!isEnabled3() || config.indicatorShape != AttackIndicatorConfig.IndicatorShape.RING)
            return;

        int xMid = class_310.method_1551().method_22683().method_4486() / 2;
        int yMid = class_310.method_1551().method_22683().method_4502() / 2 + 12;

        float rawProgress = adjustProgress(minecraft.field_1724.method_7261(0.0F));
        boolean forceDisplay = ItemUseProgress.isFullyCharged(rawProgress);
        boolean cursorTarget = minecraft.field_1724.method_7279() > 5.0F && minecraft.field_1692 != null && minecraft.field_1692.method_5805();
        float progress = ItemUseProgress.toNormalizedProgress(rawProgress);
        // The ring is skipped only when the progress is full, the raw value does not count as
        // fully charged, and the cursorTarget check fails. So a full ring stays visible while
        // cursorTarget holds.
        if (!forceDisplay && progress == 1 && !cursorTarget)
            return;

        var color = getConfig().colorOverride;

        int rgb = color.getRgb();
        if (color.isChroma())
            rgb = Fonts.rainbowColor();

        float scale = (float) getConfig().scale;
        // Scale 1 with thickness 1 gives radius 3. The config ranges (scale at least 0.05,
        // thickness at least 1) keep the radius above the thickness.
        double radius = scale * 2 + config.ringThickness;

        sceneQueue.submitScene(RenderPhase.hudBelowBlur(),
                new ArcSceneNode(config.disableNegativeColor ? alphaState : invertColorState, matrixStack.createTransform(),
                        xMid,
                        yMid,
                        0,
                        (float) radius,
                        (float) ((radius - Math.min(config.ringThickness, radius)) / radius),
                        0,
                        360 * progress,
                        BoxStyle.BoxStyleBuilder
                                .obtain()
                                .setBackground(new SolidColor(rgb))
                                .build()
                )
        );
    }

    // Returns the value unchanged when there is no player or the module is off. Otherwise
    // ItemUseProgress works out the result from the player, the config and the incoming value.
    public float adjustProgress(float progress) {
        class_746 player = minecraft.field_1724;

        if (player != null && isEnabled3()) {
            return ItemUseProgress.getUseProgress(player, getConfig(), progress);
        }

        return progress;
    }

    // Fields are filled from the defaultValue strings of their SettingInfo annotations. Order
    // values place the general group before the appearance group.
    public static class AttackIndicatorConfig extends ModuleConfig {
        @Order(0)
        public ModDescriptor general = new ModDescriptor("wish.titles.general");
        @SettingInfo(
                key = "weaponPriority",
                translationKey = "wish.modules.attackindicator.weaponPriorityConfig",
                defaultValue = "high",
                order = @Order(1)
        )
        public WeaponPriority weaponPriority;
        @SettingInfo(
                key = "blockBreaking",
                translationKey = "wish.modules.attackindicator.blockBreaking",
                defaultValue = "true",
                order = @Order(2)
        )
        public boolean blockBreaking;
        @SettingInfo(
                key = "rangedWeaponDraw",
                translationKey = "wish.modules.attackindicator.rangedWeaponDraw",
                defaultValue = "true",
                order = @Order(3)
        )
        public boolean rangedWeaponDraw;
        @SettingInfo(
                key = "eatingAndDrinking",
                translationKey = "wish.modules.attackindicator.eatingAndDrinking",
                defaultValue = "true",
                order = @Order(4)
        )
        public boolean eatingAndDrinking;
        @SettingInfo(
                key = "itemCooldowns",
                translationKey = "wish.modules.attackindicator.itemCooldowns",
                defaultValue = "true",
                order = @Order(5)
        )
        public boolean itemCooldowns;

        @Order(20)
        public ModDescriptor appearance = new ModDescriptor("wish.titles.appearance");
        @SettingInfo(
                key = "indicatorShape",
                translationKey = "wish.modules.attackindicator.indicatorShape",
                defaultValue = "default",
                order = @Order(21)
        )
        public IndicatorShape indicatorShape;

        @SettingInfo(
                key = "ringThickness",
                translationKey = "wish.modules.attackindicator.ringThickness",
                defaultValue = "1",
                order = @Order(22),
                dependsOn = @Dependency(key = "indicatorShape", value = "ring")
        )
        @Range(min = 1, max = 5)
        public int ringThickness;

        @SettingInfo(
                key = "colorOverride",
                translationKey = "wish.modules.attackindicator.colorOverride",
                defaultValue = "false/255/255/255/255",
                order = @Order(23)
        )
        public ColorSetting colorOverride;
        @SettingInfo(
                key = "scale",
                translationKey = "wish.commonterm.scale",
                defaultValue = "1",
                order = @Order(24)
        )
        @Range(min = 0.05, max = 2)
        public double scale;
        @SettingInfo(
                key = "yOffset",
                translationKey = "wish.commonterm.yOffset",
                defaultValue = "0",
                order = @Order(25)
        )
        @Range(min = -16, max = 16)
        public int yOffset;
        @SettingInfo(
                key = "xOffset",
                translationKey = "wish.commonterm.xOffset",
                defaultValue = "0",
                order = @Order(26)
        )
        @Range(min = -16, max = 16)
        public int xOffset;
        @SettingInfo(
                key = "disableNegativeColor",
                translationKey = "wish.modules.attackindicator.disableNegativeColor",
                defaultValue = "false",
                order = @Order(27)
        )
        public boolean disableNegativeColor;

        public enum WeaponPriority {
            @EnumOption(
                    key = "low",
                    translationKey = "wish.gui.browser.Quality.low"
            )
            LOW,
            @EnumOption(
                    key = "medium",
                    translationKey = "wish.gui.browser.Quality.medium"
            )
            MEDIUM,
            @EnumOption(
                    key = "high",
                    translationKey = "wish.gui.browser.Quality.high"
            )
            HIGH
        }

        public enum IndicatorShape {
            @EnumOption(
                    key = "default",
                    translationKey = "wish.commonterm.default"
            )
            DEFAULT,
            @EnumOption(
                    key = "ring",
                    translationKey = "wish.modules.attackindicator.IndicatorShape.ring"
            )
            RING
        }
    }
}
