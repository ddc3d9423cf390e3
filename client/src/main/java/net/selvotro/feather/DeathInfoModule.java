package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_418;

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

    @Override
    public void initialize() {
        // The death screen opens when the player dies; with the chat flag on, the coordinates
        // also go to the chat then.
        ScreenEvents2.OPEN_SCREEN_EVENT.register((ScreenEvents2.ScreenOpenListener) screen -> {
            class_310 client = class_310.method_1551();
            if (screen instanceof class_418 && client.field_1724 != null && this.isEnabled3() && this.config.displayCoordsInChat) {
                client.field_1705.method_1743().method_1812(class_2561.method_43470(formatCoordinates(client.field_1724)));
            }
            return screen;
        });
    }

    /**
     * Whether the death screen shows the coordinates: while the module is loaded with that flag on.
     */
    public boolean showsCoordsInDeathScreen() {
        return this.isEnabled3() && this.config.displayCoordsInDeathScreen;
    }

    /**
     * The entity's position, rounded to whole blocks, as the death screen and the chat show it.
     */
    public static String formatCoordinates(class_1297 entity) {
        return "X: " + Math.round(entity.method_23317()) + "   Y: " + Math.round(entity.method_23318()) + "   Z: " + Math.round(entity.method_23321());
    }

    // Both toggles are independent. By default, coordinates show on the death screen but not in
    // chat, and order puts the chat toggle first.
    public static class DeathInfoSettings extends ModuleConfig {

        @SettingInfo(key = "displayCoordsInChat", translationKey = "wish.modules.deathinfo.displayCoordsInChat", defaultValue = "false", order = @Order(0))
        public boolean displayCoordsInChat;

        @SettingInfo(key = "displayCoordsInDeathScreen", translationKey = "wish.modules.deathinfo.displayCoordsInDeathScreen", defaultValue = "true", order = @Order(1))
        public boolean displayCoordsInDeathScreen;
    }
}
