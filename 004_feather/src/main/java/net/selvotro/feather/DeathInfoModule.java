/*
 * Declares the DEATH_INFO toggleable module as a singleton with localized name and description
 * keys, an icon and no tags, and holds its two boolean settings in a ModuleConfig subclass.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
@ModuleDef(
    type = ModuleType.DEATH_INFO,
    info = @ModuleDetails(
        nameKey = "feather.modulename.deathinfo",
        iconUrl = "https://assets.cdn.example/game/mods/deathinfo.svg",
        descriptionKey = "feather.moduledescription.deathinfo",
        tags = {}
    )
)
public class DeathInfoModule extends ToggleableModule<DeathInfoModule.DeathInfoSettings> {
    
    public static class DeathInfoSettings extends ModuleConfig {

        /**
         * Off by default and ordered first among this module's settings.
         */
        @Setting(
            key = "displayCoordsInChat",
            nameKey = "feather.modules.deathinfo.displayCoordsInChat",
            defaultValue = "false",
            order = @SettingOrder(
                index = 0
            )
        )
        public boolean displayCoordsInChat;

        /**
         * On by default and ordered second; the defaults are given as strings in the annotation.
         */
        @Setting(
            key = "displayCoordsInDeathScreen",
            nameKey = "feather.modules.deathinfo.displayCoordsInDeathScreen",
            defaultValue = "true",
            order = @SettingOrder(
                index = 1
            )
        )
        public boolean displayCoordsInDeathScreen;

    }
}
