/*
 * Sends the configured visible sections to the frontend by wrapping ConfigManager's
 * getVisibleSections in a LoadVisibleSectionsPacket. The packet is opened through the
 * WindowLauncher, and each send reads the sections afresh.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ProfileSender {
    @NotNull
    private final ConfigManager settings;
    @NotNull
    private final WindowLauncher sender;


    @Inject
    public ProfileSender(
            @NotNull final ConfigManager settings,
            @NotNull final WindowLauncher sender
    ) {
        this.settings = settings;
        this.sender = sender;
    }

    public void send() {
        sender.openInFrontend(new LoadVisibleSectionsPacket(this.settings.getVisibleSections()));
    }
}
