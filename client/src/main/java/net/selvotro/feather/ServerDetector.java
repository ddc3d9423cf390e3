/*
 * Classifies the server on each login by substring checks on the lowercased address and forgets it
 * on leave. Until a login has been seen, isHypixel and isHoplite return false and getServerInfo is
 * empty.
 */
package net.selvotro.feather;

import java.util.Locale;
import java.util.Optional;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ServerDetector {

    private ServerInfo serverInfo;

    @Inject
    ServerDetector() {
    }

    public void init() {
        this.registerListeners();
    }

    private void registerListeners() {
        LoginListener.EVENT.addListener((handler, address, port) -> {
            // Lowercased again here so the check does not depend on the caller. contains() also
            // matches subdomains and any longer address that holds the host text.
            address = address.toLowerCase(Locale.ROOT);
            if (address.contains("hypixel.net")) this.serverInfo = new ServerInfo(ServerType.HYPIXEL);
            else if (address.contains("hoplite.gg")) this.serverInfo = new ServerInfo(ServerType.HOPLITE);
            else this.serverInfo = new ServerInfo(ServerType.OTHER);
        });
        PlayerHandlerListener.leaveEvent.addListener((handler, sender) -> this.serverInfo = null);
    }

    public boolean isHypixel() {
        return this.serverInfo != null && this.serverInfo.getServerType() == ServerType.HYPIXEL;
    }

    public boolean isHoplite() {
        return this.serverInfo != null && this.serverInfo.getServerType() == ServerType.HOPLITE;
    }

    public Optional<ServerInfo> getServerInfo() {
        return Optional.ofNullable(this.serverInfo);
    }
}
