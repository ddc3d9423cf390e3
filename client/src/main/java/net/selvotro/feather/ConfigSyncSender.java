package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Sends the config sync message (SectionsRequest) through the outgoing messaging handler.
 */
@Singleton
class ConfigSyncSender {

    /**
     * The visible sections are read from this on every send.
     */
    @NotNull
    private final Configuration2 configuration;
    @NotNull
    private final MessageSender outgoingMessagingHandler;

    @Inject
    public ConfigSyncSender(
            @NotNull Configuration2 configuration,
            @NotNull MessageSender outgoingMessagingHandler
    ) {
        this.configuration = configuration;
        this.outgoingMessagingHandler = outgoingMessagingHandler;
    }

    /**
     * Sends a SectionsRequest built from the configuration's visible sections.
     */
    public void sendConfigSync() {
        // Each call builds a fresh SectionsRequest from the sections visible at that moment.
        outgoingMessagingHandler.sendToFrontend(
                new SectionsRequest(configuration.getVisibleSections()));
    }
}
