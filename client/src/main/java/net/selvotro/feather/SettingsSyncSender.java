/*
 * Sends the current cosmetic settings and the equipped cosmetic slots to the frontend as one
 * CosmeticsSettingsPacket, read again from the injected services on every call.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

class SettingsSyncSender {

    @NotNull
    private final MessageSender messagingHandler;
    private final @NotNull CosmeticSettingsManager settingsHandler;
    private final @NotNull CosmeticsService cosmeticsData;

    @Inject
    SettingsSyncSender(
            @NotNull MessageSender messagingHandler,
            @NotNull CosmeticSettingsManager settingsHandler,
            @NotNull CosmeticsService cosmeticsData
    ) {
        this.messagingHandler = messagingHandler;
        this.settingsHandler = settingsHandler;
        this.cosmeticsData = cosmeticsData;
    }

    public void sendSettingsSync() {
        Map<String, JsonMap> settings = settingsHandler.getAllSettings();
        // The equipped slots are copied into a new HashMap, so the packet does not share that map
        // with the service; the settings map is passed as returned.
        Map<Cosmetic.CosmeticType, String> equipped = new HashMap<>(cosmeticsData.getEquippedSlots());

        messagingHandler.sendToFrontend(
                new CosmeticsSettingsPacket(settings, equipped)
        );
    }
}
