/*
 * Routes each UI action on the implemented interface to one injected sender, so the UI triggers
 * outbound sends without knowing their types. Being a singleton with constructor injection, one
 * instance holds seven collaborators fixed for its lifetime; the action methods keep no state of
 * their own and need no call order.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Each UI action forwards to exactly one sender. Go by the calls, not the field names: close sends
 * disabled mods, reset sends mods through ModsSync, save sends profiles, disable sends a config
 * sync, and currentChange publishes rather than sends.
 */
@Singleton
class DispatcherBinder implements UiActions {

    private final ModListSender buildModSettingsDispatcher;
    /**
     * Used only by recordChange; currentChange instead goes to the separate sidebar collaborator
     * below, so the two sidebar actions reach different objects.
     */
    private final SidebarSettingsBuilder buildSidebarSettingsDispatcher;
    private final DisabledModsSync disableModsDispatcher;
    private final ModsSync loadModProfileDispatcher;
    private final ProfilesSender loadModProfileListDispatcher;
    private final SidebarSettingsDispatcher loadSidebarSettingsDispatcher;
    /**
     * Used only by disable, despite the visible-sections name.
     */
    private final ConfigSyncSender loadVisibleSectionsDispatcher;

    /**
     * All seven collaborators arrive together here, so each action method can call its field
     * without a null check once construction succeeds.
     */
    @Inject
    DispatcherBinder(
            ModListSender buildModSettingsDispatcher,
            SidebarSettingsBuilder buildSidebarSettingsDispatcher,
            DisabledModsSync disableModsDispatcher,
            ModsSync loadModProfileDispatcher,
            ProfilesSender loadModProfileListDispatcher,
            SidebarSettingsDispatcher loadSidebarSettingsDispatcher,
            ConfigSyncSender loadVisibleSectionsDispatcher) {
        this.buildModSettingsDispatcher = buildModSettingsDispatcher;
        this.buildSidebarSettingsDispatcher = buildSidebarSettingsDispatcher;
        this.disableModsDispatcher = disableModsDispatcher;
        this.loadModProfileDispatcher = loadModProfileDispatcher;
        this.loadModProfileListDispatcher = loadModProfileListDispatcher;
        this.loadSidebarSettingsDispatcher = loadSidebarSettingsDispatcher;
        this.loadVisibleSectionsDispatcher = loadVisibleSectionsDispatcher;
    }

    @Override
    public void open() {
        // Open sends the mod list, while close and reset go to two different mod senders.
        buildModSettingsDispatcher.sendModList();
    }

    @Override
    public void close() {
        disableModsDispatcher.sendDisabledMods();
    }

    @Override
    public void reset() {
        loadModProfileDispatcher.sendMods();
    }

    @Override
    public void save() {
        loadModProfileListDispatcher.sendProfiles();
    }

    @Override
    public void recordChange() {
        buildSidebarSettingsDispatcher.sendSidebarSettings();
    }

    @Override
    public void currentChange() {
        // Publishes rather than sends, unlike every other action here.
        loadSidebarSettingsDispatcher.publishSidebarSettings();
    }

    @Override
    public void disable() {
        loadVisibleSectionsDispatcher.sendConfigSync();
    }

}
