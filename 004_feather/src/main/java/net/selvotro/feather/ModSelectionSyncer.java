/*
 * Sends the configuration manager's visible sections to the frontend as a
 * LoadVisibleSectionsPacket, reading them fresh at each call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ModSelectionSyncer {
    @NotNull
    private final ConfigurationManager profileManager;
    @NotNull
    private final MessageSender sender;

    @Inject
    public ModSelectionSyncer(@NotNull ConfigurationManager profileManager, @NotNull MessageSender sender) {
        this.profileManager = profileManager;
        this.sender = sender;
    }

    public void syncModSelection() {
        this.sender.sendToFrontend(new LoadVisibleSectionsPacket(this.profileManager.getVisibleSections()));
    }
}
