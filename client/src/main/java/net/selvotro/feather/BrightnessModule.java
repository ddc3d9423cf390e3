/*
 * Registers a key that toggles a status effect on the local player and declares the settings the
 * module stores. The module is a singleton built by injection with a key-bind handler and the
 * client object. initialize wires the key to a handler that acts only while the module is enabled
 * and a player exists. BrightnessSettings holds a title, the key, a brightness mode, and a custom
 * value that is shown only for the custom mode.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Singleton
@ThemeBinding(primaryType = ModuleType.BRIGHTNESS, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.brightness", defaultName = "Gamma", iconUrl = "https://assets.cdn.example/assets/game/mods/brightness.svg", description = "wish.moduledescription.brightness", sides = Module.Category.HUD))
public class BrightnessModule extends ModBase<BrightnessModule.BrightnessSettings> {

    private final KeyBindHandler keyBindRegistry;
    private final class_310 minecraft;

    @Inject
    public BrightnessModule(KeyBindHandler keyBindRegistry, class_310 minecraft) {
        this.keyBindRegistry = keyBindRegistry;
        this.minecraft = minecraft;
    }

    @Override
    public void initialize() {
        // Toggles an effectively permanent night vision effect on the local player
        this.keyBindRegistry.register(() -> config.nightVisionKey, () -> {
            // Presses while the module is off are ignored before any player lookup.
            if (!isEnabled3()) return;
            class_746 player = this.minecraft.field_1724;
            // When field_1724 is null the press does nothing.
            if (player == null) return;

            // Works as a toggle: if the effect is absent a new instance is added, otherwise it is
            // removed, so two presses restore the starting state.
            if (!player.method_6059(class_1294.field_5925)) {
                class_1293 effect = new class_1293(class_1294.field_5925, 999999);
                player.method_6092(effect);
            } else {
                player.method_6016(class_1294.field_5925);
            }
        });
    }

    public static class BrightnessSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor title = new ModDescriptor("wish.titles.brightnesssettings");

        /**
         * Defaults to "0". initialize passes this field through a supplier rather than as a value,
         * so a changed binding is seen whenever the supplier is read.
         */
        @SettingInfo(key = "keyNightVision", translationKey = "wish.modules.brightness.keyNightVision", defaultValue = "0", order = @Order(value = 1))
        public KeyCombo nightVisionKey;

        @SettingInfo(key = "type", translationKey = "wish.modules.brightness.type", defaultValue = "fullBright", order = @Order(value = 21))
        public BrightType brightType;

        /**
         * Shown only when type holds the customBrightness key, and bounded below by 100, which is
         * also its default.
         */
        @SettingInfo(key = "brightnessValue", translationKey = "wish.modules.brightness.brightnessValue", order = @Order(value = 22), dependsOn = @Dependency(key = "type", value = "customBrightness"), defaultValue = "100")
        @Range(min = 100.0)
        public double brightnessValue;

        public enum BrightType {
            @EnumOption(key = "normal", translationKey = "wish.commonterm.normal")
            NORMAL,
            @EnumOption(key = "fullBright", translationKey = "wish.modules.brightness.BrightType.fullBright")
            FULLBRIGHT,
            @EnumOption(key = "customBrightness", translationKey = "wish.modules.brightness.BrightType.customBrightness")
            CUSTOMBRIGHTNESS
        }
    }
}
