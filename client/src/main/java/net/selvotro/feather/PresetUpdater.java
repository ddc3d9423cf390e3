package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PresetUpdater {

    private final WindowLauncher store;

    @Inject
    PresetUpdater(WindowLauncher store) {
        this.store = store;
    }

    /**
     * Sends the given server entries to the frontend.
     * @param presets List of server entries
     */
    public void updatePresets(List<ServerPingManager.ServerStatusEntry> presets) {
        // Every call sends exactly one payload to the frontend, even when the list is empty.
        HomepageServers servers = new HomepageServers(presets);
        store.openInFrontend(servers);
    }
}
