package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@ModuleInfo(
        type = ModuleType.DEATH_INFO,
        metadata = @ModuleMetadata(
                nameKey = "wish.modulename.deathinfo",
                iconUrl = "https://assets.client.example/assets/game/mods/deathinfo.svg",
                descriptionKey = "wish.moduledescription.deathinfo",
                tags = {}
        )
)
@Singleton
public class DeathInfoModule extends Module<DeathInfoModule.DeathInfoSettings> {
    public String assetName;

    // Both toggles are independent. By default, coordinates show on the death screen but not in
    // chat, and order puts the chat toggle first.
    public static class DeathInfoSettings extends ModuleSettings2 {

        @Setting(key = "displayCoordsInChat", nameKey = "wish.modules.deathinfo.displayCoordsInChat", defaultValue = "false", order = @Order(0))
        public boolean displayCoordsInChat;

        @Setting(key = "displayCoordsInDeathScreen", nameKey = "wish.modules.deathinfo.displayCoordsInDeathScreen", defaultValue = "true", order = @Order(1))
        public boolean displayCoordsInDeathScreen;
    }
}
