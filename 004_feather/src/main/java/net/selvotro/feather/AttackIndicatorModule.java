/*
 * Draws the attack indicator, either as a textured quad placed by the caller or as a ring, by
 * queuing geometry into the deferred render queue's GUI_BEFORE_PRE_BLUR phase with the configured
 * colour, scale and offsets. Both paths switch to a rainbow colour when the override is chroma,
 * and pick between two ring-program layers according to disableNegativeColor. getAttackProgress
 * supplies the ring's progress, delegating to ItemChargeUtil with the settings when the module is
 * loaded and a player exists.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Singleton
@FeatherModule(
    type = ModuleType.ATTACK_INDICATOR,
    meta = @ModuleMeta(
        translationKey = "feather.modulename.attackindicator",
        iconUrl = "https://assets.modcdn.example/game/mods/attackindicator.svg",
        descriptionKey = "feather.moduledescription.attackindicator",
        category = {}
    )
)
public class AttackIndicatorModule extends ToggleableModule<AttackIndicatorModule.AttackIndicatorSettings> {

    // Both layers use the ring shader with no colour mask and differ only in texture reference;
    // each draw picks one by disableNegativeColor.
    public static final RenderLayer plainLayer = new RenderLayer(ShaderPrograms.RING_PROGRAM,
            ObjectRef.FILLED_TEXTURE, ColorMaskState.NO_MASK, true);
    public static final RenderLayer negativeLayer = new RenderLayer(ShaderPrograms.RING_PROGRAM,
            ObjectRef.EMPTY_TEXTURE, ColorMaskState.NO_MASK, true);

    private final class_310 minecraft;
    private final DeferredRenderQueue renderQueue;

    @Inject
    AttackIndicatorModule(class_310 minecraft, DeferredRenderQueue renderQueue) {
        this.minecraft = minecraft;
        this.renderQueue = renderQueue;
    }

    // Scales the quad about a point 16 pixels below the halved method_4486 and method_4502 values,
    // so the caller's offsets keep their relation to that point. E.g. centre x 240, offsetX 232
    // and scale 2 give x = 240 + (-8 * 2) = 224, and the width doubles.
    public void renderIndicator(GuiMatrixStack guiTransform, class_2960 textureLocation, int offsetX, int offsetY, float width, float height, float u, float v, float uWidth, float vHeight) {
        ChromaColor colorOverride = getContext().colorOverride;
        int color = colorOverride.getRgb();
        if (colorOverride.isChroma()) {
            color = ItemRenderUtil.getRainbowColor();
        }
        float scale = (float) getContext().scale;
        // When unloaded it still draws, at scale 1 in white; the x/y offsets and layer choice from
        // the settings apply either way.
        if (!isLoaded()) {
            scale = 1;
            color = Color.WHITE.getRGB();
        }

        float w = width * scale;
        float h = height * scale;

        int centerX = (class_310.method_1551().method_22683().method_4486() / 2);
        int centerY = (class_310.method_1551().method_22683().method_4502() / 2) + 16;

        int xOffset = offsetX - centerX;
        int yOffset = offsetY - centerY;
        float x = centerX + (xOffset * scale);
        float y = centerY + (yOffset * scale);

        DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new TexturedRect2(textureLocation, u, v, uWidth, vHeight, color))
                .build();
        // xOffset and yOffset are added after scaling, so they move the quad by unscaled pixels.
        renderQueue.addGeometry(RenderPhase.GUI_BEFORE_PRE_BLUR,
                new StyledElement(context.disableNegativeColor ? plainLayer : negativeLayer,
                        new MatrixHolder(guiTransform),
                        x + getContext().xOffset,
                        y + getContext().yOffset,
                        0, w, h, style));
    }

    // Draws only while loaded with the RING shape; the ring centre sits 12 below the halved
    // dimensions, 4 above the textured indicator's reference point.
    public void renderRing(GuiMatrixStack guiTransform) {
        if (!isLoaded() || context.indicatorShape != AttackIndicatorSettings.IndicatorShape.RING) {
            return;
        }

        int centerX = (class_310.method_1551().method_22683().method_4486() / 2);
        int centerY = (class_310.method_1551().method_22683().method_4502() / 2) + 12;

        // Progress passes through getAttackProgress, so the configured charge sources apply, and
        // is then mapped for display before it sets the sweep.
        float f = getAttackProgress(this.minecraft.field_1724.method_7261(0.0F));
        boolean fullyCharged = ItemChargeUtil.isFullyCharged(f);
        boolean canAttack = this.minecraft.field_1724.method_7279() > 5.0F && this.minecraft.field_1692 != null && this.minecraft.field_1692.method_5805();

        f = ItemChargeUtil.getDisplayProgress(f);

        // The ring is hidden when the display progress is 1 without a full charge and the attack
        // check fails.
        if (!fullyCharged && f == 1.0F && !canAttack) {
            return;
        }

        ChromaColor colorOverride = getContext().colorOverride;
        int color = colorOverride.getRgb();
        if (colorOverride.isChroma()) {
            color = ItemRenderUtil.getRainbowColor();
        }

        // The outer size is twice the scale plus the thickness, and innerProgress is the inner
        // fraction of it; e.g. scale 1 and thickness 1 give 3.0 and (3 - 1) / 3 ≈ 0.667. With
        // scale at least 0.05, the outer size always exceeds the thickness, so the min never
        // clamps.
        double scale = (float)getContext().scale * 2.0F + context.ringThickness;
        float innerProgress = (float)((scale - Math.min(context.ringThickness, scale)) / scale);

        // Sweeps 360 * f degrees from 0, so half progress draws a half ring.
        renderQueue.addGeometry(RenderPhase.GUI_BEFORE_PRE_BLUR,
                new ThemedWidget(context.disableNegativeColor ? plainLayer : negativeLayer,
                        new MatrixHolder(guiTransform), centerX, centerY, 0, (float) scale, innerProgress, 0F, 360 * f,
                        DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(color)).build()));
    }

    // Falls back to the given default when there is no player or the module is unloaded.
    public float getAttackProgress(float defaultProgress) {
        class_746 player = this.minecraft.field_1724;

        if (player != null && this.isLoaded()) {
            return ItemChargeUtil.getChargeProgress(player, this.getContext(), defaultProgress);
        }

        return defaultProgress;
    }

    // Persisted options read through getContext() or context by both render paths and by
    // ItemChargeUtil.
    @ModuleSettings(persistent = true)
    public static class AttackIndicatorSettings extends ModuleConfig {

        /**
         * Choices for weaponPriority, whose default is given by the key high.
         */
        public enum Quality {
            @EnumOption(key = "low", translationKey = "feather.gui.browser.Quality.low")
            LOW,

            @EnumOption(key = "medium", translationKey = "feather.gui.browser.Quality.medium")
            MEDIUM,

            @EnumOption(key = "high", translationKey = "feather.gui.browser.Quality.high")
            HIGH
        }

        @ConfigOrder(order = 0)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        @ConfigOption(
                key = "weaponPriority",
                translationKey = "feather.modules.attackindicator.weaponPriorityConfig",
                order = @ConfigOrder(order = 1),
                defaultValue = "high"
        )
        public Quality weaponPriority;

        @ConfigOption(
                key = "blockBreaking",
                translationKey = "feather.modules.attackindicator.blockBreaking",
                order = @ConfigOrder(order = 2),
                defaultValue = "true"
        )
        public boolean blockBreaking;

        @ConfigOption(
                key = "rangedWeaponDraw",
                translationKey = "feather.modules.attackindicator.rangedWeaponDraw",
                order = @ConfigOrder(order = 3),
                defaultValue = "true"
        )
        public boolean rangedWeaponDraw;

        @ConfigOption(
                key = "eatingAndDrinking",
                translationKey = "feather.modules.attackindicator.eatingAndDrinking",
                order = @ConfigOrder(order = 4),
                defaultValue = "true"
        )
        public boolean eatingAndDrinking;

        @ConfigOption(
                key = "itemCooldowns",
                translationKey = "feather.modules.attackindicator.itemCooldowns",
                order = @ConfigOrder(order = 5),
                defaultValue = "true"
        )
        public boolean itemCooldowns;

        @ConfigOrder(order = 20)
        public NamedEntry appearanceTitle = new NamedEntry("feather.titles.appearance");

        @ConfigOption(
                key = "indicatorShape",
                translationKey = "feather.modules.attackindicator.indicatorShape",
                defaultValue = "default",
                order = @ConfigOrder(order = 21)
        )
        public IndicatorShape indicatorShape;

        /**
         * Used only by the ring, where it adds directly to the outer size.
         */
        @ConfigOption(
                key = "ringThickness",
                translationKey = "feather.modules.attackindicator.ringThickness",
                defaultValue = "1",
                order = @ConfigOrder(order = 22),
                dependsOn = @DependsOn(key = "indicatorShape", value = "ring")
        )
        @IntRange(min = 1, max = 5)
        public int ringThickness;

        /**
         * When isChroma is set, the rainbow colour replaces this RGB value in both render paths.
         */
        @ConfigOption(
                key = "colorOverride",
                translationKey = "feather.modules.attackindicator.colorOverride",
                defaultValue = "false/255/255/255/255",
                order = @ConfigOrder(order = 23)
        )
        public ChromaColor colorOverride;

        /**
         * Multiplies the indicator's size and its distance from the reference point, and enters
         * the ring's outer size doubled.
         */
        @ConfigOption(
                key = "scale",
                translationKey = "feather.commonterm.scale",
                defaultValue = "1",
                order = @ConfigOrder(order = 24)
        )
        @DoubleRange(min = 0.05, max = 2)
        public double scale;

        /**
         * Added after scaling, in pixels; xOffset works the same way.
         */
        @ConfigOption(
                key = "yOffset",
                translationKey = "feather.commonterm.yOffset",
                defaultValue = "0",
                order = @ConfigOrder(order = 25)
        )
        @IntRange(min = -16, max = 16)
        public int yOffset;

        @ConfigOption(
                key = "xOffset",
                translationKey = "feather.commonterm.xOffset",
                defaultValue = "0",
                order = @ConfigOrder(order = 26)
        )
        @IntRange(min = -16, max = 16)
        public int xOffset;

        /**
         * Selects plainLayer when true and negativeLayer otherwise, for both indicator shapes.
         */
        @ConfigOption(
                key = "disableNegativeColor",
                translationKey = "feather.modules.attackindicator.disableNegativeColor",
                order = @ConfigOrder(order = 27),
                defaultValue = "false"
        )
        public boolean disableNegativeColor;

        public enum IndicatorShape {
            @EnumOption(key = "default", translationKey = "feather.commonterm.default")
            DEFAULT,

            @EnumOption(key = "ring", translationKey = "feather.modules.attackindicator.IndicatorShape.ring")
            RING
        }


    }
}
