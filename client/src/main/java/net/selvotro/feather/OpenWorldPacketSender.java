/*
 * Builds frontend packets for open-world state and hands each to WindowLauncher.openInFrontend:
 * settings with an open flag, the whitelist, a menu request and a closed notice.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class OpenWorldPacketSender {
    private final WindowLauncher sender;

    @Inject
    OpenWorldPacketSender(
            WindowLauncher sender
    ) {
        this.sender = sender;
    }

    public void sendSettings(boolean open, OpenWorldSettings settings) {
        this.sender.openInFrontend(new WorldSettingsPacket(open, settings));
    }

    public void sendClosed() {
        // A closed notice is a settings packet with open false and no settings.
        this.sender.openInFrontend(new WorldSettingsPacket(false, null));
    }

    public void sendWhitelist(Collection<WhitelistEntry> whitelist) {
        this.sender.openInFrontend(new WhitelistPacket(whitelist));
    }

    public void sendOpenWorldStart() {
        this.sender.openInFrontend(new OpenWorldMenuRequest());
    }
}
