/*
 * Draws the player's heart row in custom colors as a series of HeartRenderer.renderHearts passes.
 * initialize hooks two events: the cancellable HUD render event only sets hudRendered and returns
 * PASS, so it never stops later listeners, while RenderListener.LISTENERS drives onHudRender.
 * onHudRender checks the player and hudRendered, places the row, applies the AutoHideHud offset
 * inside a pushed matrix and calls renderHearts. renderHearts issues its passes in a fixed order:
 * override color, layer colors for health over 20, shine, hardcore and same-bar absorption, each
 * reading the current config.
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
@ThemeBinding(primaryType = ModuleType.HEARTS, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.hearts", iconUrl = "https://assets.client.example/assets/game/mods/hearts.svg", description = "wish.moduledescription.hearts", keywords = {}))
public class HealthHudModule extends ModBase<HealthHudModule.HealthHudSettings> {

    // Resolved lazily through ModuleRegistry2 and read with getValue on each render to decide
    // whether its leftShift applies.
    private static final ValueHolder<AutoHideHud> autohideHudService = ModuleRegistry2.lazy(AutoHideHud.class);


    private static final int HARDCORE_COLOR = -10483961;

    private static final int ABSORPTION_COLOR = -9709;


    // Index i yields layer(i+1)Color; the lambdas read this.config only when called, so each
    // render sees the config's current fields.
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

    private final class_310 minecraft;
    private final MinecraftGuiRenderManager renderManager;
    // Set true by the cancellable HUD render event and never cleared in this class; until that
    // event fires once, onHudRender draws nothing.
    private boolean hudRendered;

    @Inject
    HealthHudModule(class_310 minecraft, MinecraftGuiRenderManager renderManager) {
        this.minecraft = minecraft;
        this.renderManager = renderManager;
    }

    @Override
    public void initialize() {
        HudRenderEvents.cancellableRenderEvent.subscribe((p, type) -> {
            this.hudRendered = true;

            return TestResult.PASS;
        });

        RenderListener.LISTENERS.subscribe(this::onHudRender);
    }

    // Counts rows for max health capped at 20 plus absorption, where absorption counts only when
    // it is not drawn on the same bar. Example: max health 20, absorption 8 and sameBarAbsorption
    // false give ceil(28 / 20) = 2.
    public int countHealthRows() {
        double maxHealth = Math.min(this.minecraft.field_1724.method_6063(), 20.0D);
        double absorption = this.config.sameBarAbsorption ? 0.0D : this.minecraft.field_1724.method_6067();
        return (int) Math.ceil((maxHealth + absorption) / 20.0D);
    }

    // Returns true only when it drew the hearts; false when the module is off, hudRendered is
    // still false, there is no player, or either player check fails.
    private boolean onHudRender(ZLayerMatrixStack matrixStack) {
        if (isEnabled3()) {
            class_1657 player = this.minecraft.field_1724;

            if (!this.hudRendered || player == null || player.method_68878() || !this.minecraft.field_1761.method_2908()) {
                return false;
            }

            double width = WindowInfo.getFramebufferWidth();
            double height = WindowInfo.getFramebufferHeight();

            int healthRows = 0;

            // Starts 91 pixels left of the framebuffer's horizontal centre: width 854 gives 427 -
            // 91 = 336.
            int x = (int) Math.floor(width / 2.0D) - 91;
            // With healthRows fixed at 0 the row term is -1 * max(12, 3) = -12, so y reduces to
            // floor(height - 37) - 2; height 480 gives 441.
            int y = (int) Math.floor(height - 39.0D - (healthRows - 1) * Math.max(10 - (healthRows - 2), 3) - 10.0D) - 2;


            // The push/pop pair confines the AutoHideHud translation to this draw.
            matrixStack.pushMatrix();

            AutoHideHud autohideHUD = autohideHudService.getValue();

            if (autohideHUD.isEnabled3()) {
                matrixStack.translate(0.0F, autohideHUD.leftShift);
            }

            renderHearts(matrixStack, x, y);

            matrixStack.popMatrix();
            return true;
        }

        return false;
    }


    @Override
    public void onLoad() {
        super.onLoad();
    }

    private void renderHearts(ZLayerMatrixStack matrixStack, int x, int y) {
        class_1657 player = this.minecraft.field_1724;

        float maxHealth = player.method_6063();
        float health = player.method_6032();
        // roundedHealth drives layer selection; health 19.5 counts as 20 and 20.1 as 21, which
        // already enters the layered branch.
        int roundedHealth = (int) Math.ceil(health);
        float absorption = player.method_6067();
        boolean hardcore = player.field_6002.method_8401().method_152();
        boolean exposeColor = this.shouldExposeEffectColor();

        int regenIndex = -1;


        // With effect field_5924 active, regenIndex cycles from 0 to ceil(min(maxHealth, 20) + 5)
        // - 1 as the getHudScale value advances, so max health 20 gives a period of 25; otherwise
        // every pass receives -1.
        if (player.method_6059(class_1294.field_5924)) {
            long tickCount = MinecraftHelper.getHudScale();
            regenIndex = (int) tickCount % (int) Math.ceil(Math.min(maxHealth, 20.0F) + 5.0F);
        }

        int healthPos = 0;
        // Caps the count at 20 for the override, shine and hardcore passes; the layer passes
        // handle health beyond that.
        int renderHealth = Math.min((int) Math.ceil(health), 20);
        // override the default heart color
        if (this.config.overrideDefaultColor) {
            HeartRenderer.renderHearts(this.renderManager, matrixStack, player, // renderer
                    x, y, // pos
                    exposeColor ? 9 : 0, 0, // uv
                    this.config.overrideColor.getChromaRgb(), // color
                    true, true, // textures
                    0, renderHealth, // start/count
                    healthPos, regenIndex
            );
        }

        // Example at health 45: layerHealth is 5, the primary index is floor(45 / 20) - 1 = 1
        // (layer2Color) and the secondary index is 0 (layer1Color), so the secondary pass covers
        // start 5, count 15 with healthPos 2 and the primary covers start 0, count 5. Between 21
        // and 39 there is no secondary layer; at exactly 40 layerHealth is 0, so layer1 covers all
        // 20 and the primary pass draws none.
        if (roundedHealth > 20) {
            int layerHealth = roundedHealth % 20;
            ColorSetting primaryLayer = this.getLayerStyle(0, roundedHealth);

            if (this.hasLayer(-1, roundedHealth)) {
                ColorSetting secondaryLayer = this.getLayerStyle(-1, roundedHealth);

                // render the previous layer behind the current one
                HeartRenderer.renderHearts(this.renderManager, matrixStack, player, // renderer
                        x, y, // pos
                        exposeColor ? 9 : 0, 0, // uv
                        secondaryLayer.getChromaRgb(), // color
                        true, true, // textures
                        layerHealth, 20 - layerHealth, // start/count
                        layerHealth / 2, regenIndex
                );
            }

            // render all of the current layer until run out of health
            HeartRenderer.renderHearts(this.renderManager, matrixStack, player, // renderer
                    x, y, // pos
                    exposeColor ? 9 : 0, 0, // uv
                    primaryLayer.getChromaRgb(), // color
                    true, true, // textures
                    0, layerHealth, // start/count
                    0, regenIndex
            );
        }

        // The shine and hardcore passes use fixed texture offsets 18 and 27 and span the same
        // capped range as the override pass.
        if (this.config.shinePixel) {
            // render the shine pixel overlay
            HeartRenderer.renderHearts(this.renderManager, matrixStack, player, // renderer
                    x, y, // pos
                    18, 0, // uv
                    -1, // color
                    true, true, // textures
                    0, renderHealth, // start/count
                    healthPos, regenIndex
            );
        }

        if (hardcore) {
            // render the hardcore overlay with a dark color
            HeartRenderer.renderHearts(this.renderManager, matrixStack, player, // renderer
                    x, y, // pos
                    27, 0, // uv
                    HARDCORE_COLOR, // color
                    true, true, // textures
                    0, renderHealth, // start/count
                    healthPos, regenIndex
            );
        }

        // Absorption joins this row only when sameBarAbsorption is set, matching countHealthRows,
        // which adds absorption only when it is not.
        if (!this.config.sameBarAbsorption) {
            return;
        }

        // Absorption fills the tail of the capped max health: max 20 with absorption 6 gives start
        // 14, count 6 and healthPos 7.
        int renderAbsorb = Math.min((int) Math.ceil(absorption), 20);
        int absorbStart = (int) Math.min(maxHealth, 20.0F) - renderAbsorb;

        // render absorption hearts at the end of original hearts
        HeartRenderer.renderHearts(this.renderManager, matrixStack, player, // renderer
                x, y, // pos
                0, 0, // uv
                ABSORPTION_COLOR, // color
                true, true, // textures
                absorbStart, renderAbsorb, // start/count
                (int) Math.floor(absorbStart / 2.0F), regenIndex
        );
    }

    // Chooses texture column 9 instead of 0 for the override and layer passes; true only when the
    // setting is on and method_40071 holds or effect field_5920 or field_5899 is active.
    private boolean shouldExposeEffectColor() {
        if (!this.config.exposeStatusEffectColor) {
            return false;
        }

        class_1657 player = this.minecraft.field_1724;

        return player.method_40071() || player.method_6059(class_1294.field_5920) || player.method_6059(class_1294.field_5899);
    }

    // Uses the same index formula as getLayerStyle; offset -1 asks for the layer below the current
    // one, which exists once health reaches 40.
    private boolean hasLayer(int index, int health) {
        int currentIndex = (int) Math.floor(health / 20.0F) - 1 + index;

        return currentIndex >= 0;
    }

    // Computes floor(health / 20) - 1 + index and clamps it above to the last supplier, so with
    // index 0 any health of 240 or more uses layer12Color; the calls in renderHearts never produce
    // a negative index.
    private ColorSetting getLayerStyle(int index, int health) {
        int currentIndex = (int) Math.floor(health / 20.0F) - 1 + index;

        return this.layerSuppliers.get(Math.min(currentIndex, this.layerSuppliers.size() - 1)).get();
    }

    // Ordered as general options at 0 to 5, then a title at 10 and the twelve layer colors at 11
    // to 22; overrideColor depends on overrideDefaultColor.
    public static class HealthHudSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "sameBarAbsorption", translationKey = "wish.modules.hearts.sameBarAbsorption", defaultValue = "true", order = @Order(value = 1))
        public boolean sameBarAbsorption;
        @SettingInfo(key = "overrideDefaultColor", translationKey = "wish.modules.hearts.overrideDefaultColor", defaultValue = "false", order = @Order(value = 2))
        public boolean overrideDefaultColor;
        @SettingInfo(key = "overrideColor", translationKey = "wish.modules.hearts.overrideColor", defaultValue = "false/255/19/19", order = @Order(value = 3), dependsOn = @Dependency(key = "overrideDefaultColor"))
        public ColorSetting overrideColor;
        @SettingInfo(key = "shinePixel", translationKey = "wish.modules.hearts.shinePixel", defaultValue = "true", order = @Order(value = 4))
        public boolean shinePixel;
        @SettingInfo(key = "exposeStatusEffectColor", translationKey = "wish.modules.hearts.exposeStatusEffectColor", defaultValue = "true", order = @Order(value = 5))
        public boolean exposeStatusEffectColor;

        @Order(value = 10)
        public ModDescriptor healthLayersTitle = new ModDescriptor("wish.titles.healthLayers");

        @SettingInfo(key = "layer1", translationKey = "wish.common.number.1", defaultValue = "false/255/136/17", order = @Order(value = 11))
        public ColorSetting layer1Color;
        @SettingInfo(key = "layer2", translationKey = "wish.common.number.2", defaultValue = "false/255/255/17", order = @Order(value = 12))
        public ColorSetting layer2Color;
        @SettingInfo(key = "layer3", translationKey = "wish.common.number.3", defaultValue = "false/136/255/17", order = @Order(value = 13))
        public ColorSetting layer3Color;
        @SettingInfo(key = "layer4", translationKey = "wish.common.number.4", defaultValue = "false/17/255/136", order = @Order(value = 14))
        public ColorSetting layer4Color;
        @SettingInfo(key = "layer5", translationKey = "wish.common.number.5", defaultValue = "false/17/255/255", order = @Order(value = 15))
        public ColorSetting layer5Color;
        @SettingInfo(key = "layer6", translationKey = "wish.common.number.6", defaultValue = "false/37/136/255", order = @Order(value = 16))
        public ColorSetting layer6Color;
        @SettingInfo(key = "layer7", translationKey = "wish.common.number.7", defaultValue = "false/17/17/255", order = @Order(value = 17))
        public ColorSetting layer7Color;
        @SettingInfo(key = "layer8", translationKey = "wish.common.number.8", defaultValue = "false/136/17/255", order = @Order(value = 18))
        public ColorSetting layer8Color;
        @SettingInfo(key = "layer9", translationKey = "wish.common.number.9", defaultValue = "false/255/17/255", order = @Order(value = 19))
        public ColorSetting layer9Color;
        @SettingInfo(key = "layer10", translationKey = "wish.common.number.10", defaultValue = "false/255/42/136", order = @Order(value = 20))
        public ColorSetting layer10Color;
        @SettingInfo(key = "layer11", translationKey = "wish.common.number.11", defaultValue = "false/211/38/3", order = @Order(value = 21))
        public ColorSetting layer11Color;
        @SettingInfo(key = "layer12", translationKey = "wish.common.number.12", defaultValue = "true/255/19/19", order = @Order(value = 22))
        public ColorSetting layer12Color;
    }
}
