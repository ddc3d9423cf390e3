package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@ThemeBinding(
        primaryType = ModuleType.DEATH_INFO,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.deathinfo",
                iconUrl = "https://assets.client.example/assets/game/mods/deathinfo.svg",
                description = "wish.moduledescription.deathinfo",
                keywords = {}
        )
)
@Singleton
public class DeathInfoModule extends ModBase<DeathInfoModule.DeathInfoSettings> {
    public String assetName;

    // Both toggles are independent. By default, coordinates show on the death screen but not in
    // chat, and order puts the chat toggle first.
    public static class DeathInfoSettings extends ModuleConfig {

        @SettingInfo(key = "displayCoordsInChat", translationKey = "wish.modules.deathinfo.displayCoordsInChat", defaultValue = "false", order = @Order(0))
        public boolean displayCoordsInChat;

        @SettingInfo(key = "displayCoordsInDeathScreen", translationKey = "wish.modules.deathinfo.displayCoordsInDeathScreen", defaultValue = "true", order = @Order(1))
        public boolean displayCoordsInDeathScreen;
    }
}
