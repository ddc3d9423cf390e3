/*
 * Wraps the list of favorite server models under the JSON key "servers" and reports
 * LOAD_HOMEPAGE_SERVERS. The list is stored by reference and has no getter, so it is only read
 * through serialization.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoadHomepageServersMessage implements ActionProvider {

    @SerializedName("servers")
    private final List<FavoriteServerManager.FavoriteServerModel> servers;

    public LoadHomepageServersMessage(List<FavoriteServerManager.FavoriteServerModel> servers) {
        this.servers = servers;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_HOMEPAGE_SERVERS;
    }
}
