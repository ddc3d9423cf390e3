/*
 * Returns an int color built from the settings and from the state of the class_1802.field_8255
 * stack in the local player's method_7357 tracker. When method_7904 is true, it gives the disabled
 * color or a blend toward it; otherwise it gives the normal color. The settings hold two
 * flag-and-color pairs plus animateColoration.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_310;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.SHIELD_STATUS,
    secondaryType = @ModuleInfo2(
        translationKey = "feather.modulename.shieldstatus",
        iconUrl = "https://media.example/game/mods/shieldstatus.svg",
        description = "feather.moduledescription.shieldstatus",
        sides = Module.Category.PVP
    )
)
public class ShieldStatusModule extends ModBase<ShieldStatusModule.ShieldStatusSettings> {

    public static boolean active = false;

    public int getShieldColor() {
        class_1657 player = class_310.method_1551().field_1724;
        // Turning a coloration flag off makes its color Color.WHITE, so an animated blend with
        // disabledColoration off fades toward white.
        Color shieldDisabledColor = config.disabledColoration ? config.disabledColor : Color.WHITE;
        Color shieldEnabledColor = config.normalColoration ? config.normalColor : Color.WHITE;

        // Without a player, the normal color (or white) is returned whatever the other flags are.
        if (player == null) return shieldEnabledColor.getRGB();

        // animateColoration takes precedence over disabledColoration here; with neither set, this
        // branch falls through to -1.
        if (player.method_7357().method_7904(class_1802.field_8255.method_7854())) {
            if (config.animateColoration) {
                // The blend factor comes from method_7905 for the same stack at the current render
                // tick delta.
                return ColorUtil.blendColors(shieldEnabledColor, shieldDisabledColor, player.method_7357().method_7905(class_1802.field_8255.method_7854(), TimeUtil.getRenderTickDelta())).getRGB();
            } else if (config.disabledColoration) {
                return shieldDisabledColor.getRGB();
            }
        } else if (config.normalColoration) {
            return shieldEnabledColor.getRGB();
        }

        // Also reached when method_7904 is false and normalColoration is off.
        return -1;
    }

    public static class ShieldStatusSettings extends ModuleConfig {
        @SettingInfo(
            key = "normalShieldColoration",
            translationKey = "feather.modules.shieldstatus.normalShieldColoration",
            defaultValue = "false",
            order = @Order(1)
        )
        public boolean normalColoration;
        /**
         * Color defaults are written as red/green/blue triples.
         */
        @SettingInfo(
            key = "normalShieldColor",
            translationKey = "feather.modules.shieldstatus.normalShieldColor",
            defaultValue = "0/255/0",
            dependsOn = @Dependency(key = "normalShieldColoration"),
            order = @Order(2)
        )
        public Color normalColor;
        @SettingInfo(
            key = "disabledShieldColoration",
            translationKey = "feather.modules.shieldstatus.disabledShieldColoration",
            defaultValue = "false",
            order = @Order(3)
        )
        public boolean disabledColoration;
        @SettingInfo(
            key = "disabledShieldColor",
            translationKey = "feather.modules.shieldstatus.disabledShieldColor",
            defaultValue = "255/0/0",
            dependsOn = @Dependency(key = "disabledShieldColoration"),
            order = @Order(4)
        )
        public Color disabledColor;
        @SettingInfo(
            key = "animateColoration",
            translationKey = "feather.modules.shieldstatus.animateColoration",
            defaultValue = "false",
            order = @Order(5)
        )
        public boolean animateColoration;
    }
}
