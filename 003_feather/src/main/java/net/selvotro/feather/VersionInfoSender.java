/*
 * Builds a ClientPreferences snapshot and posts it on the EventBus. The snapshot holds the stored
 * color-picker and client preferences, two flags from the CoreModule config, and a composed client
 * name. Each sendClientInfo call reads all of these values again at that moment, so calling it a
 * second time publishes whatever has changed since.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
class VersionInfoSender {

    private final class_310 client;
    private final Provider<CoreModule> userProvider;
    private final ModuleRegistry2 configSource;
    private final EventBus infoSink;
    private final String channel;
    private final PreferencesStore settingsService;

    @Inject
    VersionInfoSender(class_310 client, Provider<CoreModule> userProvider, ModuleRegistry2 configSource, EventBus infoSink, @Qualifiers.VersionHashQualifier String channel, PreferencesStore settingsService) {
        this.client = client;
        this.userProvider = userProvider;
        this.configSource = configSource;
        this.infoSink = infoSink;
        this.channel = channel;
        this.settingsService = settingsService;
    }

    public void sendClientInfo() {
        UserPreferences preferences = settingsService.getPreferences();
        boolean military = userProvider.get().getConfig().militaryTime;
        boolean sendDetailedHypixelEvents = userProvider.get().getConfig().sendDetailedHypixelEvents;

        String env;
        // Maps the build type to a short environment tag; any constant not listed here falls
        // through to "ide".
        switch (BuildInfo.BUILD_TYPE) {
            case RELEASE:
                env = "release";
                break;
            case DEVELOPMENT:
                env = "dev";
                break;
            case BETA:
                env = "beta";
                break;
            default:
                env = "ide";
        }

        // The name is built from the fixed prefix, then the result of client.method_1515() with
        // every occurrence of the literal removed (replace strips all matches, not just a trailing
        // one), then the tag and channel in brackets. For example, BETA with a channel of "main"
        // ends the name with " (beta/main)".
        String clientName = "Feather " + client.method_1515().replace("-feather", "") + " (" + env + "/" + channel + ")";
        ClientPreferences clientInfo = new ClientPreferences(
                preferences.getColorPickerPreferences(),
                preferences.getClientPreferences(),
                military,
                clientName,
                sendDetailedHypixelEvents
        );

        // The snapshot reaches its consumers only through this post; this class keeps no copy of
        // it.
        infoSink.post(clientInfo);
    }

}
