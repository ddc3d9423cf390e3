/*
 * Declares the death-info module with no behaviour of its own beyond the Module base class. It has
 * only a settings class with two toggles: coordinates in chat, off by default, and coordinates on
 * the death screen, on by default.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Uses the Singleton from javax.inject, unlike the Guice Singleton imported by the other modules.
 */
@Singleton
@ModuleDescriptor(
    type = ModuleType.DEATH_INFO,
    info = @ModuleInfo2(
        name = "feather.modulename.deathinfo",
        iconUrl = "https://assets.modcdn.example/game/mods/deathinfo.svg",
        description = "feather.moduledescription.deathinfo",
        categories = {}
    )
)
public class DeathInfoModule extends Module<DeathInfoModule.DeathInfoSettings> {

    public static class DeathInfoSettings extends ModuleConfig2 {

        @Option(
            key = "displayCoordsInChat",
            label = "feather.modules.deathinfo.displayCoordsInChat",
            defaultValue = "false",
            order = @Order(value = 0)
        )
        public boolean displayCoordsInChat;

        @Option(
            key = "displayCoordsInDeathScreen",
            label = "feather.modules.deathinfo.displayCoordsInDeathScreen",
            defaultValue = "true",
            order = @Order(value = 1)
        )
        public boolean displayCoordsInDeathScreen;

    }
}
