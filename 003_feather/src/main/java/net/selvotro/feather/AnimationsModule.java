/*
 * Holds the animation settings of a PvP module and gives rendering code helpers to recolor hurt
 * tints and to flatten held items. Two keybinds, registered through the injected keybind handler,
 * flip the potion-particle and armor hurt-color flags while the module is enabled, then call
 * requestRefresh on the coordinator. applyHurtColor checks the armor flag and the static
 * localPlayer before handing off to tintDamageColor, which blends the incoming ARGB color toward
 * the configured or theme color. applyFlatItemTransform pushes a model-view matrix when flat items
 * are on and leaves it on the stack for its caller.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1309;
import net.minecraft.class_310;

@Singleton
@ModuleDescriptor(
        type = ModuleType.ANIMATIONS,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.animations",
                iconUrl = "https://assets.modcdn.example/game/mods/animations.svg",
                descriptionKey = "feather.moduledescription.animations",
                categories = ModMetadata2.ModCategory.PVP
        )
)
public class AnimationsModule extends Module<AnimationsModule.AnimationsSettings> {

    /**
     * Set from outside this class. applyHurtColor reads field_6235 from it only after the enabled
     * and armorHurtColor checks pass, so it is dereferenced only in that case.
     */
    public static class_1309 localPlayer;
    public static float vignetteAlpha = 0.0F;
    private final KeybindHandler keybindRegistry;
    private final RefreshCoordinator configSaver;

    /**
     * Both collaborators are kept only for use in registerKeybinds.
     */
    @Inject
    AnimationsModule(KeybindHandler keybindRegistry, RefreshCoordinator configSaver) {
        this.keybindRegistry = keybindRegistry;
        this.configSaver = configSaver;
    }

    /**
     * Each binding pairs a lambda that reads the key from settings with a toggle action. Because
     * the key is passed as a lambda rather than a value, the current setting is read whenever the
     * handler calls it, not once at registration.
     */
    @Override
    public void registerKeybinds() {
        this.keybindRegistry.addKeybind(() -> ((AnimationsSettings) this.settings).potionParticlesKeybind, () -> {
            // Key presses while the module is disabled do nothing. After a flip, requestRefresh is
            // called so the coordinator learns of the changed setting.
            if (this.isEnabled()) {
                ((AnimationsSettings) this.settings).disableCameraPotionParticles = !((AnimationsSettings) this.settings).disableCameraPotionParticles;

                this.configSaver.requestRefresh();
            }
        });
        this.keybindRegistry.addKeybind(() -> ((AnimationsSettings) this.settings).armorHurtColorKeybind, () -> {
            if (this.isEnabled()) {
                ((AnimationsSettings) this.settings).armorHurtColor = !((AnimationsSettings) this.settings).armorHurtColor;

                this.configSaver.requestRefresh();
            }
        });
    }

    /**
     * Returns color unchanged unless the module is on, armorHurtColor is set and localPlayer's
     * field_6235 is positive. The && order means localPlayer is touched only once both flags pass.
     * When these checks pass it passes true to tintDamageColor, which still also requires
     * customDamageColor before it changes anything.
     */
    public int applyHurtColor(int color) {
        boolean shouldTint = this.isEnabled() && ((AnimationsSettings) this.settings).armorHurtColor && localPlayer.field_6235 > 0;

        if (shouldTint) { return this.tintDamageColor(color, true); }

        return color;
    }

    /**
     * Blends originalZ toward the damage color by a factor and keeps originalZ's own alpha
     * channel. With chroma on, the theme's RGB is used at the fixed factor 0.29803923. Otherwise
     * the setting's color is used, with its alpha divided by 255 as the factor: an alpha of 51
     * gives 51 / 255 = 0.2.
     */
    public int tintDamageColor(int originalZ, boolean v) {
        boolean shouldTint = this.isEnabled() && ((AnimationsSettings) this.settings).customDamageColor && v;
        if (shouldTint) {
            Color blendWith;
            float alpha;
            // The true flag makes Color keep the alpha byte of originalZ instead of forcing it
            // opaque.
            Color blendFrom = new Color(originalZ, true);
            ColorSetting setting = ((AnimationsSettings) this.settings).damageColor;
            if (setting.isChroma()) {
                alpha = 0.29803923F;
                blendWith = new Color(BaseMatrixTransform.getCurrentTheme().getRgb());
            } else {
                blendWith = setting.getColor();
                alpha = (float) blendWith.getAlpha() / 255.0F;
            }

            // blendWith is rebuilt with alpha 255 so that its alpha acts only through the factor
            // and not through the blended color. withAlpha then puts back the input's original
            // alpha, so a translucent input stays equally translucent after tinting.
            return ColorUtil.withAlpha(ColorUtil
                    .blendColors(blendFrom, new Color(blendWith.getRed(), blendWith
                            .getGreen(), blendWith.getBlue(), 255), alpha)
                    .getRGB(), ColorUtil.getAlpha(originalZ));
        }

        return originalZ;
    }

    /**
     * Returns false with nothing pushed when the module is off or flatItems is NORMAL. For SPRITE
     * or MODEL it pushes a matrix and returns true. Only SPRITE also scales z to 0.01, squashing
     * depth to one percent, while MODEL pushes without scaling. The caller is left with the extra
     * matrix on the stack.
     */
    public boolean applyFlatItemTransform(boolean v) {
        boolean flag = this.isEnabled() && ((AnimationsSettings) this.getSettings()).flatItems != AnimationsModule.AnimationsSettings.FlatItemsMode.NORMAL;

        if (flag) { RenderMatrices.pushMatrix(GameAccessUtil.getModelViewStack(class_310.method_1551()));

                if (((AnimationsSettings) this.getSettings()).flatItems == AnimationsModule.AnimationsSettings.FlatItemsMode.SPRITE)
                    RenderMatrices.scaleDouble(1.0D, 1.0D, 0.01D);
            return true;
        }
        return false;
    }

    /**
     * Order indices place each field after its ModInfo title: the 20s for hurt animation, 50s for
     * damage color, 60s for the vignette, 70s for eating, 80s for swing duration and 100s for
     * general toggles.
     */
    @SettingsPage(visible = true)
    public static class AnimationsSettings extends ModuleConfig2 {

        @SettingOrder(index = 20)
        public ModInfo hurtTitle = new ModInfo("feather.titles.hurtanimation");
        @Setting(key = "hurtAnimationMode",
                nameKey = "feather.commonterm.mode",
                defaultValue = "default",
                order = @SettingOrder(index = 21)
        )
        public HurtAnimationMode hurtAnimationMode;
        @Setting(key = "hurtMultiplier",
                nameKey = "feather.commonterm.multiplier",
                defaultValue = "1.0",
                order = @SettingOrder(index = 22),
                dependsOn = {@DependsOn(key = "hurtAnimationMode", value = "custom")}
        )
        @DoubleRange(max = 2.5D, step = 0.1D)
        public double hurtMultiplier;
        @Setting(key = "disableHitDirection",
                nameKey = "feather.modules.animations.disableHitDirection",
                defaultValue = "true",
                order = @SettingOrder(index = 23)
        )
        public boolean disableHitDirection;
        @SettingOrder(index = 50)
        public ModInfo damageColorTitle = new ModInfo("feather.titles.damagecolor");
        @Setting(key = "customDamageColor",
                nameKey = "feather.commonterm.custom",
                defaultValue = "false",
                order = @SettingOrder(index = 51)
        )
        public boolean customDamageColor;
        /**
         * Read by tintDamageColor, where its alpha becomes the blend factor unless chroma is on.
         */
        @Setting(key = "damageColor",
                nameKey = "feather.commonterm.color",
                dependsOn = {@DependsOn(key = "customDamageColor")},
                defaultValue = "false/160/0/0/76",
                order = @SettingOrder(index = 52)
        )
        public ColorSetting damageColor;
        @SettingOrder(index = 61)
        public ModInfo damageVignetteTitle = new ModInfo("feather.titles.damagevignette");
        @Setting(key = "damageVignette",
                nameKey = "feather.commonterm.enabled",
                defaultValue = "false",
                order = @SettingOrder(index = 62)
        )
        public boolean damageVignette;
        @DoubleRange(min = 0.5D, max = 10.0D, step = 0.5D)
        @Setting(key = "startingHealth",
                nameKey = "feather.modules.animations.startingHealth",
                defaultValue = "5",
                order = @SettingOrder(index = 63)
        )
        public double startingHealth;
        @DoubleRange(min = 0.0D, max = 2.0D, step = 0.01D)
        @Setting(key = "intensity",
                nameKey = "feather.commonterm.intensity",
                defaultValue = "1",
                order = @SettingOrder(index = 64)
        )
        public double intensity;
        @SettingOrder(index = 70)
        public ModInfo eatingAnimationTitle = new ModInfo("feather.titles.eatingAnimation");
        @Setting(key = "eatingAnimation",
                nameKey = "feather.commonterm.enabled",
                defaultValue = "false",
                order = @SettingOrder(index = 71)
        )
        public boolean eatingAnimation;
        @SettingOrder(index = 80)
        public ModInfo swingDurationTitle = new ModInfo("feather.titles.swingduration");
        @Setting(key = "modifySwingDuration",
                nameKey = "feather.modules.animations.modifySwingDuration",
                defaultValue = "false",
                order = @SettingOrder(index = 82)
        )
        public boolean modifySwingDuration;
        @Setting(key = "swingDurationMultiplier",
                nameKey = "feather.modules.animations.swingDurationMultiplier",
                dependsOn = {@DependsOn(key = "modifySwingDuration")},
                defaultValue = "1.0",
                order = @SettingOrder(index = 83)
        )
        @DoubleRange(min = 0.05D, max = 5.0D)
        public double swingDurationMultiplier;
        @SettingOrder(index = 100)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");
        /**
         * Flipped by the potionParticlesKeybind action in registerKeybinds.
         */
        @Setting(key = "disableCameraPotionParticles",
                nameKey = "feather.modules.animations.disableCameraPotionParticles",
                defaultValue = "false",
                order = @SettingOrder(index = 101)
        )
        public boolean disableCameraPotionParticles;
        @Setting(key = "potionParticlesKeybind",
                nameKey = "feather.modules.animations.potionParticlesKeybind",
                defaultValue = "0",
                order = @SettingOrder(index = 102)
        )
        public KeyCombination potionParticlesKeybind;
        /**
         * Flipped by the armorHurtColorKeybind action. applyHurtColor requires it, together with
         * customDamageColor in tintDamageColor.
         */
        @Setting(key = "armorHurtColor",
                nameKey = "feather.modules.animations.armorHurtColor",
                defaultValue = "false",
                order = @SettingOrder(index = 103)
        )
        public boolean armorHurtColor;
        @Setting(key = "armorHurtColorKeybind",
                nameKey = "feather.modules.animations.armorHurtColorKeybind",
                defaultValue = "0",
                order = @SettingOrder(index = 104)
        )
        public KeyCombination armorHurtColorKeybind;
        /**
         * applyFlatItemTransform reads it twice: any value except NORMAL pushes a matrix, and
         * SPRITE also flattens z.
         */
        @Setting(key = "flatItems",
                nameKey = "feather.modules.animations.flatItems",
                defaultValue = "normal",
                order = @SettingOrder(index = 105)
        )
        public FlatItemsMode flatItems;
        @Setting(key = "disableHealthFlashing",
                nameKey = "feather.modules.disableHealthFlashing",
                defaultValue = "false",
                order = @SettingOrder(index = 106)
        )
        public boolean disableHealthFlashing;

        /**
         * The option keys off, default and custom are the strings used by the defaultValue and
         * DependsOn entries above.
         */
        public enum HurtAnimationMode {
            @EnumOption(key = "off", nameKey = "feather.commonterm.off")
            OFF,
            @EnumOption(key = "default", nameKey = "feather.commonterm.default")
            DEFAULT,
            @EnumOption(key = "custom", nameKey = "feather.commonterm.custom")
            CUSTOM
        }
        /**
         * The option keys normal, sprite and model are the strings used by the flatItems
         * defaultValue.
         */
        public enum FlatItemsMode {
            @EnumOption(key = "normal", nameKey = "feather.commonterm.normal")
            NORMAL,
            @EnumOption(key = "sprite", nameKey = "feather.commonterm.sprite")
            SPRITE,
            @EnumOption(key = "model", nameKey = "feather.commonterm.model")
            MODEL
        }
    }
}
