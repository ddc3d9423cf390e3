/*
 * Sends the configured profile list to the frontend. The injected ConfigManager supplies the
 * store, and the WindowLauncher receives the request.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class PackStatePublisher {

    private final ConfigManager source;
    private final WindowLauncher bus;

    @Inject
    PackStatePublisher(ConfigManager source, WindowLauncher bus) {
        this.source = source;
        this.bus = bus;
    }

    /**
     * Reads the store once, pairs the current profile's name with all profiles, and hands that
     * single request to openInFrontend.
     */
    public void publishState() {
        FeatherDirectory directory = this.source.getConfigStore();
        String name = directory.getProfile().getName();
        List list = directory.getProfiles();
        LoadModProfileListRequest request = new LoadModProfileListRequest(name, list);
        this.bus.openInFrontend(request);
    }
}
