/*
 * Wraps the config of each sidebar-anchored module in a SettingsHolder, keys it by registry string
 * and sends the map to the frontend as one SidebarSettingsPayload.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ModSettingsSyncer {

    private final ElementRegistry mods;
    private final MessageSender sender;

    @Inject
    ModSettingsSyncer(ElementRegistry mods, MessageSender sender) {
        this.mods = mods;
        this.sender = sender;
    }

    public void syncModSettings() {
        Map<String, SettingsHolder> map = new HashMap<>();

        for (ToggleableModule manager : this.mods.getAll()) {
            // Inverse of the filter in ModConfigSyncer: only modules with a non-empty anchor id
            // are sent here, so each module lands in exactly one of the two payloads.
            if (manager.getHost().getMetadata().anchor().id().isEmpty()) continue;
            SettingsHolder holder = new SettingsHolder(manager.getContext());
            map.put(manager.getRegistry(), holder);
        }
        SidebarSettingsPayload payload = new SidebarSettingsPayload(map);
        this.sender.sendToFrontend(payload);
    }
}
