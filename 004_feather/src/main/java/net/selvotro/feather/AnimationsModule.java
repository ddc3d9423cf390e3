/*
 * Holds the animation settings and applies some of them at render time: an optional damage tint
 * blended into colours, and a flat-item transform. update2 registers two key bindings that flip
 * boolean settings and then save them. applyHurtTint checks the static hurtEntity and the
 * armorHurtColor setting before handing off to tintColor, which does the blending. Each entry
 * point returns its input unchanged, or false, while the module is not loaded.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1309;
import net.minecraft.class_310;

/**
 * A singleton module whose settings object, reached through context, is the nested
 * AnimationsSettings class.
 */
@Singleton
@RegisterModule(
    details = @ModuleDetails(
        descriptionKey = "feather.moduledescription.animations", iconUrl = "https://assets.mod-assets.example/game/mods/animations.svg",
        nameKey = "feather.modulename.animations", category = ModuleCategories.Category.PVP),
    type = ModuleType.ANIMATIONS)
public class AnimationsModule extends ToggleableModule<AnimationsModule.AnimationsSettings> {
    private final KeyBindingHandler keybinds;
    /**
     * Only used to call save() after a key binding flips a setting, so the change is persisted
     * straight away.
     */
    private final AccountHandler settingsManager;

    /**
     * Static, so every caller of applyHurtTint sees the same entity; it is never assigned in this
     * class.
     */
    public static class_1309 hurtEntity;
    public static float hurtFlash = 0f;

    @Inject
    AnimationsModule(KeyBindingHandler keybinds, AccountHandler settingsManager) {
        this.keybinds = keybinds;
        this.settingsManager = settingsManager;
    }

    /**
     * Passes each binding as a supplier rather than a value, so the current keybind setting is
     * read when the handler asks for it.
     */
    @Override
    public void update2() {
        keybinds.addBinding(() -> this.context.potionParticlesKeybind, () -> {
            // Key presses are ignored while the module is not loaded, leaving the setting
            // untouched and nothing saved.
            if (!this.isLoaded()) return;
            this.context.disableCameraPotionParticles = !this.context.disableCameraPotionParticles;
            settingsManager.save();
        });
        keybinds.addBinding(() -> this.context.armorHurtColorKeybind, () -> {
            if (!this.isLoaded()) return;
            this.context.armorHurtColor = !this.context.armorHurtColor;
            settingsManager.save();
        });
    }

    /**
     * Tints only while hurtEntity is non-null and its field_6235 is above zero; tintColor then
     * also requires customDamageColor.
     */
    public int applyHurtTint(int baseColor) {
        // Read once into a local so the null check and the field read use the same reference.
        class_1309 livingEntity = hurtEntity;
        if (!this.isLoaded() || !this.context.armorHurtColor || livingEntity == null || livingEntity.field_6235 <= 0) {
            return baseColor;
        }
        return tintColor(baseColor, true);
    }

    /**
     * Returns baseColor unchanged unless the module is loaded, customDamageColor is on and
     * minecraftUseTick is true.
     */
    public int tintColor(int baseColor, boolean minecraftUseTick) {
        if (!this.isLoaded() || !this.context.customDamageColor || !minecraftUseTick) return baseColor;
        ChromaColor chromaColor = this.context.damageColor;
        Color color;
        float alpha;
        // Chroma mode uses the rainbow colour with a fixed blend weight of 76/255, about 0.298.
        if (chromaColor.isChroma()) {
            color = new Color(ItemRenderUtil.getRainbowColor());
            alpha = 76 / 255f;
        } else {
            color = chromaColor.getColor();
            // The configured colour's own alpha becomes the blend weight; for example, an alpha of
            // 128 gives about 0.502.
            alpha = color.getAlpha() / 255f;
        }
        // The tint is forced opaque so only the weight, not its alpha channel, controls how
        // strongly it shows.
        int tintColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 255).getRGB();
        // The blended colour takes back the alpha of baseColor, so tinting never changes
        // transparency.
        return ColorUtil.withAlpha(ColorUtil.blend(new Color(baseColor, true), new Color(tintColor, true), alpha).getRGB(), ColorUtil.getAlpha(baseColor));
    }

    /**
     * Returns false and transforms nothing in NORMAL mode or when not loaded; otherwise it rotates
     * to face the camera and returns true.
     */
    public boolean applyFlatItems(boolean glint) {
        if (!this.isLoaded() || this.getContext().flatItems == AnimationsSettings.FlatItemsMode.NORMAL) {
            return false;
        }
        ErrorGuard.rotateByQuaternion(GameAccess.getCameraRotation(class_310.method_1551()));
        if (this.getContext().flatItems == AnimationsSettings.FlatItemsMode.SPRITE) {
            // SPRITE squashes depth to 1% for a flat look; MODEL keeps full depth and only
            // rotates.
            ErrorGuard.scaleXYZ_d(1, 1, 0.01);
        }
        return true;
    }

    /**
     * Setting positions order the settings screen, and each NamedEntry heads the group that
     * follows it.
     */
    @ModuleSettings(enabled = true)
    public static class AnimationsSettings extends SettingsBase {
        @SettingOrder(position = 20)
        public NamedEntry hurtAnimationTitle = new NamedEntry("feather.titles.hurtanimation");

        @Setting(
            key = "hurtAnimationMode", nameKey = "feather.commonterm.mode", defaultValue = "default",
            order = @SettingOrder(position = 21)
        )
        public HurtAnimationMode hurtAnimationMode;

        /**
         * Shown only when hurtAnimationMode has the key "custom"; values run up to 2.5 in steps of
         * 0.1.
         */
        @Setting(
            key = "hurtMultiplier", nameKey = "feather.commonterm.multiplier", defaultValue = "1.0",
            order = @SettingOrder(position = 22),
            condition = @DependsOn(key = "hurtAnimationMode", value = "custom")
        )
        @Range(max = 2.5, step = 0.1)
        public double hurtMultiplier;

        @Setting(
            key = "disableHitDirection", nameKey = "feather.modules.animations.disableHitDirection", defaultValue = "true", order = @SettingOrder(position = 23)
        )
        public boolean disableHitDirection;

        @SettingOrder(position = 50)
        public NamedEntry damageColorTitle = new NamedEntry("feather.titles.damagecolor");

        @Setting(key = "customDamageColor", nameKey = "feather.commonterm.custom", defaultValue = "false", order = @SettingOrder(position = 51))
        public boolean customDamageColor;

        /**
         * Shown only while customDamageColor is set; tintColor reads it.
         */
        @Setting(key = "damageColor", nameKey = "feather.commonterm.color", condition = @DependsOn(key = "customDamageColor"), defaultValue = "false/160/0/0/76", order = @SettingOrder(position = 52))
        public ChromaColor damageColor;

        @SettingOrder(position = 61)
        public NamedEntry damageVignetteTitle = new NamedEntry("feather.titles.damagevignette");

        @Setting(key = "damageVignette", nameKey = "feather.commonterm.enabled", defaultValue = "false", order = @SettingOrder(position = 62))
        public boolean damageVignette;

        /**
         * Ranges from 0.5 to 10 in steps of 0.5.
         */
        @Setting(key = "startingHealth", nameKey = "feather.modules.animations.startingHealth", defaultValue = "5", order = @SettingOrder(position = 63))
        @Range(min = 0.5, max = 10, step = 0.5)
        public double startingHealth;

        @Setting(key = "intensity", nameKey = "feather.commonterm.intensity", defaultValue = "1", order = @SettingOrder(position = 64))
        @Range(min = 0.00, max = 2, step = 0.01)
        public double intensity;

        @SettingOrder(position = 80)
        public NamedEntry swingDurationTitle = new NamedEntry("feather.titles.swingduration");

        @Setting(key = "modifySwingDuration", nameKey = "feather.modules.animations.modifySwingDuration",
            defaultValue = "false", order = @SettingOrder(position = 82))
        public boolean modifySwingDuration;

        /**
         * Shown only while modifySwingDuration is set; ranges from 0.05 to 5.
         */
        @Setting(
            key = "swingDurationMultiplier", nameKey = "feather.modules.animations.swingDurationMultiplier", defaultValue = "1.0",
            condition = @DependsOn(key = "modifySwingDuration"),
            order = @SettingOrder(position = 83)
        )
        @Range(min = 0.05, max = 5)
        public double swingDurationMultiplier;

        @SettingOrder(position = 100)
        public NamedEntry generalTitle = new NamedEntry("feather.titles.general");

        @Setting(
            key = "disableCameraPotionParticles", nameKey = "feather.modules.animations.disableCameraPotionParticles",
            defaultValue = "false",
            order = @SettingOrder(position = 101)
        )
        public boolean disableCameraPotionParticles;

        /**
         * update2 reads this binding; pressing it flips disableCameraPotionParticles.
         */
        @Setting(
            key = "potionParticlesKeybind", nameKey = "feather.modules.animations.potionParticlesKeybind",
            defaultValue = "0", order = @SettingOrder(position = 102)
        )
        public KeyBinding potionParticlesKeybind;

        @Setting(key = "armorHurtColor", nameKey = "feather.modules.animations.armorHurtColor", defaultValue = "false", order = @SettingOrder(position = 103))
        public boolean armorHurtColor;

        /**
         * update2 reads this binding; pressing it flips armorHurtColor.
         */
        @Setting(
            key = "armorHurtColorKeybind", nameKey = "feather.modules.animations.armorHurtColorKeybind",
            defaultValue = "0", order = @SettingOrder(position = 104)
        )
        public KeyBinding armorHurtColorKeybind;

        @Setting(key = "flatItems", nameKey = "feather.modules.animations.flatItems", defaultValue = "normal", order = @SettingOrder(position = 105))
        public FlatItemsMode flatItems;

        @Setting(key = "disableHealthFlashing", nameKey = "feather.modules.disableHealthFlashing", defaultValue = "false", order = @SettingOrder(position = 106))
        public boolean disableHealthFlashing;

        /**
         * The entry keys are the strings used by defaultValue and DependsOn, such as "default" and
         * "custom".
         */
        public enum HurtAnimationMode {
            @EnumEntry(nameKey = "feather.commonterm.off", key = "off")OFF,
            @EnumEntry(nameKey = "feather.commonterm.default", key = "default")DEFAULT,
            @EnumEntry(nameKey = "feather.commonterm.custom", key = "custom")CUSTOM
        }

        public enum FlatItemsMode {
            @EnumEntry(nameKey = "feather.commonterm.normal", key = "normal")NORMAL,
            @EnumEntry(nameKey = "feather.commonterm.sprite", key = "sprite")SPRITE,
            @EnumEntry(nameKey = "feather.commonterm.model", key = "model")MODEL
        }
    }

}
