/*
 * Collects the settings of registered modules that have a translation key and sends them to the
 * frontend in one message. Each module's config is wrapped in a SettingsHolder, keyed by the
 * module's snapshot, before dispatch.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class SidebarSettingsDispatcher {

    private final ModuleRegistry2 moduleHolder;
    private final MessageSender messageBus;

    @Inject
    SidebarSettingsDispatcher(
            ModuleRegistry2 moduleHolder,
            MessageSender messagingHandler
    ) {
        this.moduleHolder = moduleHolder;
        this.messageBus = messagingHandler;
    }

    public void publishSidebarSettings() {
        Map<ModuleType, SettingsHolder> profiles = new HashMap<>();

        for (ModBase<?> module : this.moduleHolder.getAll()) {
            ModuleInfo2 moduleInfo = module.getFeatherHandler().secondaryType();
            // Modules without a translation key are not shown in the sidebar
            if (moduleInfo.translation().key().isEmpty()) {
                continue;
            }

            SettingsHolder sidebarSettings = new SettingsHolder(module.getConfig());
            // If two modules produce equal snapshots, the later one overwrites the earlier entry,
            // because the HashMap keeps one value per key.
            profiles.put(module.createSnapshot(), sidebarSettings);
        }

        // The message is still sent when no module qualifies, carrying an empty map.
        SidebarSettingsMessage loadSidebarSettings = new SidebarSettingsMessage(profiles);
        this.messageBus.sendToFrontend(loadSidebarSettings);
    }
}
