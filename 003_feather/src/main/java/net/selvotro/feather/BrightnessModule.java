/*
 * Binds one key that, while the module is enabled and class_310.field_1724 is non-null, toggles
 * the class_1294.field_5925 effect on that player. When method_6059 reports the effect absent, a
 * new class_1293 for it goes to method_6092; otherwise method_6016 is called with it. The settings
 * class describes the options shown in the module's panel, in @Order sequence.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Singleton
@ModuleDescriptor(type = ModuleType.BRIGHTNESS,
                  info = @ModuleInfo2(
                      name = "feather.modulename.brightness",
                      iconUrl = "https://assets.modcdn.example/game/mods/brightness.svg",
                      description = "feather.moduledescription.brightness",
                      categories = ModMetadata2.ModCategory.HUD,
                      shortName = "Gamma"))
public class BrightnessModule extends Module<BrightnessModule.BrightnessSettings> {
    private final KeybindHandler binder;
    private final class_310 client;

    @Inject
    public BrightnessModule(KeybindHandler binder, class_310 client) {
        this.binder = binder;
        this.client = client;
    }

    @Override
    public void registerListeners() {
        // The key is handed over as a supplier, so the binder gets the current nightVisionKey each
        // time it calls it rather than the value captured at registration.
        binder.addKeybind(() -> settings.nightVisionKey, () -> {

            // The keybind is never unregistered in this class, so this check is what keeps the key
            // inert while the module is off.
            if (!isEnabled()) {
                return;
            }

            class_746 player = client.field_1724;
            // Returns before any call on the player when field_1724 is null.
            if (player == null) {
                return;
            }

            if (!player.method_6059(class_1294.field_5925)) {
                player.method_6092(new class_1293(class_1294.field_5925, 999999));
            }
            else {
                player.method_6016(class_1294.field_5925);
            }
        });
    }

    @Settings(expanded = true)
    public static class BrightnessSettings extends ModuleConfig2 {
        @Order(value = 0)
        public ModInfo title = new ModInfo("feather.titles.brightnesssettings");

        @Option(key = "keyNightVision", label = "feather.modules.brightness.keyNightVision", defaultValue = "0", order = @Order(value = 1))
        public KeyCombination nightVisionKey;

        /**
         * The default is written as the EnumOption key fullBright, not the constant name
         * FULLBRIGHT.
         */
        @Option(key = "type", label = "feather.modules.brightness.type", defaultValue = "fullBright", order = @Order(value = 21))
        public BrightType brightType;

        @Option(key = "brightnessValue",
                label = "feather.modules.brightness.brightnessValue",
                order = @Order(value = 22),
                dependsOn = @DependsOn(key = "type", value = "customBrightness"),
                defaultValue = "100")
        @Range(max = 100)
        public double brightnessValue;

        public enum BrightType {
            @EnumOption(key = "normal", label = "feather.commonterm.normal")
            NORMAL,
            @EnumOption(key = "fullBright", label = "feather.modules.brightness.BrightType.fullBright")
            FULLBRIGHT,
            @EnumOption(key = "customBrightness", label = "feather.modules.brightness.BrightType.customBrightness")
            CUSTOMBRIGHTNESS
        }
    }
}
