/*
 * Message payload that carries server status entries. Gson writes the list under the key
 * "servers", and getAction tags the payload as LOAD_HOMEPAGE_SERVERS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomepageServers implements ActionProvider {
    @SerializedName("servers")
    private final List<ServerPingManager.ServerStatusEntry> servers;

    public HomepageServers(List<ServerPingManager.ServerStatusEntry> servers) {
        this.servers = servers;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_HOMEPAGE_SERVERS;
    }
}
