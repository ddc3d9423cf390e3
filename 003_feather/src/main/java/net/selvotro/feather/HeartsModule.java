/*
 * Draws the player's heart bar as stacked, recolored rows once the module is active and a HUD
 * render hook has fired. initialize sets hudReady from that hook and subscribes renderHearts to
 * the render event. renderHearts checks player and screen state, pushes the matrix stack, computes
 * the bar's corner and calls drawHearts before popping. drawHearts paints rows in a fixed order,
 * with later rows drawn over earlier ones: the override color, layer colors for values above 20,
 * the shine pixel, the hardcore tint and same-bar absorption.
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
@ThemeBinding(
        primaryType = ModuleType.HEARTS,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.hearts",
                iconUrl = "https://assets.modcdn.example/game/mods/hearts.svg",
                description = "feather.moduledescription.hearts",
                keywords = {}
        )
)
public class HeartsModule extends ModBase<HeartsModule.Settings> {
    // ARGB values with full alpha, used for the hardcore row and the absorption row.
    private static final int hardcoreColor = 0xFF600707;
    private static final int absorptionColor = 0xFFFFDA13;
    // Each lambda reads this.config when called, not at construction. Index 0 is layer1Color and
    // index 11 is layer12Color.
    private final List<Supplier<ColorSetting>> layerSuppliers = Arrays.asList(
            () -> this.config.layer1Color,
            () -> this.config.layer2Color,
            () -> this.config.layer3Color,
            () -> this.config.layer4Color,
            () -> this.config.layer5Color,
            () -> this.config.layer6Color,
            () -> this.config.layer7Color,
            () -> this.config.layer8Color,
            () -> this.config.layer9Color,
            () -> this.config.layer10Color,
            () -> this.config.layer11Color,
            () -> this.config.layer12Color
    );
    private final class_310 client;
    private final GuiBatchRenderer drawContext;
    // Only ever set to true, so nothing renders until the HUD hook has fired once.
    private boolean hudReady;

    @Inject
    HeartsModule(
            class_310 client,
            GuiBatchRenderer drawContext
    ) {
        this.client = client;
        this.drawContext = drawContext;
    }

    @Override
    public void initialize() {
        // Marks the HUD as ready once the HUD render hook has fired.
        HudRenderHooks.cancellableRenderHook.register((drawContext, event) -> {
            this.hudReady = true;
            return ValidationResult.PASS;
        });
        Renderable.renderEvent.register(this::renderHearts);
    }

    // Takes min(method_6063(), 20), adds method_6067() unless absorption shares the bar, divides
    // by 20 and rounds up. For example, 20 plus 10 gives ceil(1.5) = 2 rows.
    public int getRowCount() {
        double actualMaxHealth = Math.min(client.field_1724.method_6063(), 20.0);
        double extra = this.config.sameBarAbsorption ? 0.0 : client.field_1724.method_6067();
        return (int) Math.ceil((actualMaxHealth + extra) / 20.0);
    }

    public boolean renderHearts() {
        if(!isActive()) {
            return false;
        }
        class_1657 playerEntity = this.client.field_1724;
        // field_1724 is null-checked here, and drawHearts then reads it again without a check.
        if (!hudReady || playerEntity == null || playerEntity.method_68878() || !this.client.field_1761.method_2908()) {
            return false;
        }
        RenderMatrices.pushStack();
        double centerX = WindowHelper.getX();
        double centerY = WindowHelper.getY();
        int row = 0;
        // For example, a WindowHelper.getX() of 854 gives 427 - 91 = 336. With row 0 the y term
        // reduces to floor(centerY - 27) - 12, so 480 gives 441.
        int startX = (int) (Math.floor(centerX / 2) - 91);
        int startY = (int) (Math.floor((centerY - 39) - (row - 1) * Math.max(10 - (row - 2), 3)) - 10) - 2;
        drawHearts(startX, startY);
        RenderMatrices.popStack();
        return true;
    }

    @Override
    public void onReload() {
        super.onReload();
    }

    private void drawHearts(int x, int y) {
        class_1657 player = this.client.field_1724;
        float healAbsorb = player.method_6063();
        float health = player.method_6032();
        int ceilHealth = (int) Math.ceil(health);
        float absorb = player.method_6067();
        boolean hardcore = player.field_6002.method_8401().method_152();
        boolean statusEffect = this.exposesStatusEffect();
        int blinking = -1;
        // With field_5924 present, blinking cycles from 0 to ceil(min(healAbsorb,20)+5)-1. For 20
        // that is 0..24, and only values below bottomRow in HeartRenderer lift a heart, so part of
        // each cycle lifts none.
        if (player.method_6059(class_1294.field_5924)) {
            blinking = (int) (this.client.field_1705.method_1738() % (long) Math.ceil((float) Math.min(healAbsorb, 20) + 5.0f));
        }
        int extraOffset = 0;
        // Counted in half hearts: a health of 7.5 gives 8 halves, or four full hearts.
        int defaultMaxHearts = Math.min((int) Math.ceil(health), 20);

        if (this.config.overrideDefaultColor) {
            HeartRenderer.drawHeartRow(this.drawContext, player, x, y, statusEffect ? 9 : 0, 0,
                    this.config.overrideColor.getDisplayRgb(), true, true,
                    0, defaultMaxHearts, extraOffset, blinking);
        }
        // Above 20, baseVal halves show the current layer and the rest of the row shows the layer
        // below. At 45, baseVal is 5: the top row covers halves 5..19 in layer1Color with
        // perRowOffset 2, and the base row covers halves 0..4 in layer2Color. At 40, baseVal is 0,
        // so the base row returns early and the top row fills all 20 halves.
        if (ceilHealth > 20) {
            int baseVal = ceilHealth % 20;
            ColorSetting baseLayer = this.getLayer(0, ceilHealth);
            // This is false when floor(ceilHealth/20) is 1, as at 25, where getLayer(-1) would
            // index -1.
            if (this.hasExtraRow(-1, ceilHealth)) {
                ColorSetting topLayer = this.getLayer(-1, ceilHealth);
                HeartRenderer.drawHeartRow(this.drawContext, player, x, y, statusEffect ? 9 : 0, 0,
                        topLayer.getDisplayRgb(), true, true,
                        baseVal, 20 - baseVal, baseVal / 2, blinking);
            }
            HeartRenderer.drawHeartRow(this.drawContext, player, x, y, statusEffect ? 9 : 0, 0,
                    baseLayer.getDisplayRgb(), true, true,
                    0, baseVal, 0, blinking);
        }
        if (this.config.shinePixel) {
            HeartRenderer.drawHeartRow(this.drawContext, player, x, y, 18, 0, 0xffffffff,
                    true, true, 0, defaultMaxHearts, extraOffset, blinking);
        }
        if (hardcore) {
            HeartRenderer.drawHeartRow(this.drawContext, player, x, y, 27, 0, hardcoreColor,
                    true, true, 0, defaultMaxHearts, extraOffset, blinking);
        }
        // When absorption is counted separately, getRowCount adds rows for it and nothing more is
        // drawn here.
        if (!this.config.sameBarAbsorption) {
            return;
        }

        // The absorption halves end where the capped bar ends. With healAbsorb 20 and absorb 6,
        // halfOffset is 14, so halves 14..19 (hearts 7 to 9) are redrawn in absorptionColor with
        // perRowOffset 7.
        int absorbValue = Math.min((int) Math.ceil(absorb), 20);
        int halfOffset = (int) Math.min(healAbsorb, 20) - absorbValue;
        HeartRenderer.drawHeartRow(this.drawContext, player, x, y, 0, 0, absorptionColor,
                true, true, halfOffset, absorbValue, (int) Math.floor(halfOffset / 2f), blinking);
    }

    private boolean exposesStatusEffect() {
        // True only when exposeStatusEffectColor is on and either method_40071() is true or
        // field_5920 or field_5899 is present.
        if (!this.config.exposeStatusEffectColor) return false;
        class_1657 player = this.client.field_1724;
        return player.method_40071()
                || player.method_6059(class_1294.field_5920)
                || player.method_6059(class_1294.field_5899);
    }

    private boolean hasExtraRow(int layerIndex, int ceilHealth) {
        // For example, 45 gives 2 - 1 - 1 = 0, which is true, and 25 gives -1, which is false.
        return (int) Math.floor(ceilHealth / 20f) - 1 + layerIndex >= 0;
    }

    // The index is capped at the last supplier but has no lower bound, so callers keep it at zero
    // or above. At 45 with layerIndex 0 it is 1 (layer2Color); 300 gives 14, which is capped to 11
    // (layer12Color).
    private ColorSetting getLayer(int layerIndex, int ceilHealth) {
        int layer = (int) Math.floor(ceilHealth / 20f) - 1 + layerIndex;
        return this.layerSuppliers.get(Math.min(layer, this.layerSuppliers.size() - 1)).get();
    }

    // The order values place the five general options under the title at 0 and the twelve layer
    // colors, 11 to 22, under the title at 10.
    public static class Settings extends ModuleConfig {
        @Order(
                value = 0
        )
        public ModInfo generalTitle = new ModInfo("feather.titles.general");
        @SettingInfo(
                key = "sameBarAbsorption",
                translationKey = "feather.modules.hearts.sameBarAbsorption",
                defaultValue = "true",
                order = @Order(
                        value = 1
                )
        )
        public boolean sameBarAbsorption;
        @SettingInfo(
                key = "overrideDefaultColor",
                translationKey = "feather.modules.hearts.overrideDefaultColor",
                defaultValue = "false",
                order = @Order(
                        value = 2
                )
        )
        public boolean overrideDefaultColor;
        /**
         * Declared as depending on overrideDefaultColor. drawHearts reads it only while that flag
         * is true.
         */
        @SettingInfo(
                key = "overrideColor",
                translationKey = "feather.modules.hearts.overrideColor",
                defaultValue = "false/255/19/19",
                order = @Order(
                        value = 3
                ),
                dependsOn = {
                        @Dependency(
                                key = "overrideDefaultColor"
                        )
                }
        )
        public ColorSetting overrideColor;
        @SettingInfo(
                key = "shinePixel",
                translationKey = "feather.modules.hearts.shinePixel",
                defaultValue = "true",
                order = @Order(
                        value = 4
                )
        )
        public boolean shinePixel;
        @SettingInfo(
                key = "exposeStatusEffectColor",
                translationKey = "feather.modules.hearts.exposeStatusEffectColor",
                defaultValue = "true",
                order = @Order(
                        value = 5
                )
        )
        public boolean exposeStatusEffectColor;
        @Order(
                value = 10
        )
        public ModInfo layersTitle = new ModInfo("feather.titles.healthLayers");

        @SettingInfo(
                key = "layer1",
                translationKey = "feather.common.number.1",
                defaultValue = "false/255/136/17",
                order = @Order(
                        value = 11
                )
        )
        public ColorSetting layer1Color;
        @SettingInfo(
                key = "layer2",
                translationKey = "feather.common.number.2",
                defaultValue = "false/255/255/17",
                order = @Order(
                        value = 12
                )
        )
        public ColorSetting layer2Color;
        @SettingInfo(
                key = "layer3",
                translationKey = "feather.common.number.3",
                defaultValue = "false/136/255/17",
                order = @Order(
                        value = 13
                )
        )
        public ColorSetting layer3Color;
        @SettingInfo(
                key = "layer4",
                translationKey = "feather.common.number.4",
                defaultValue = "false/17/255/136",
                order = @Order(
                        value = 14
                )
        )
        public ColorSetting layer4Color;
        @SettingInfo(
                key = "layer5",
                translationKey = "feather.common.number.5",
                defaultValue = "false/17/255/255",
                order = @Order(
                        value = 15
                )
        )
        public ColorSetting layer5Color;
        @SettingInfo(
                key = "layer6",
                translationKey = "feather.common.number.6",
                defaultValue = "false/37/136/255",
                order = @Order(
                        value = 16
                )
        )
        public ColorSetting layer6Color;
        @SettingInfo(
                key = "layer7",
                translationKey = "feather.common.number.7",
                defaultValue = "false/17/17/255",
                order = @Order(
                        value = 17
                )
        )
        public ColorSetting layer7Color;
        @SettingInfo(
                key = "layer8",
                translationKey = "feather.common.number.8",
                defaultValue = "false/136/17/255",
                order = @Order(
                        value = 18
                )
        )
        public ColorSetting layer8Color;
        @SettingInfo(
                key = "layer9",
                translationKey = "feather.common.number.9",
                defaultValue = "false/255/17/255",
                order = @Order(
                        value = 19
                )
        )
        public ColorSetting layer9Color;
        @SettingInfo(
                key = "layer10",
                translationKey = "feather.common.number.10",
                defaultValue = "false/255/42/136",
                order = @Order(
                        value = 20
                )
        )
        public ColorSetting layer10Color;
        @SettingInfo(
                key = "layer11",
                translationKey = "feather.common.number.11",
                defaultValue = "false/211/38/3",
                order = @Order(
                        value = 21
                )
        )
        public ColorSetting layer11Color;
        /**
         * Also used for every layer above the twelfth, because getLayer caps its index at 11.
         */
        @SettingInfo(
                key = "layer12",
                translationKey = "feather.common.number.12",
                defaultValue = "true/255/19/19",
                order = @Order(
                        value = 22
                )
        )
        public ColorSetting layer12Color;
    }
}
