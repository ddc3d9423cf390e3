/*
 * A message that carries the favourite server list, serialized under "servers", and reports
 * LOAD_HOMEPAGE_SERVERS as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HomepageServersRequest implements ActionProvider {

    @SerializedName("servers")
    private final List<FavoriteServerManager.FavoriteServerModel> servers;

    public HomepageServersRequest(List<FavoriteServerManager.FavoriteServerModel> servers) {
        // The list reference is stored as passed, so later changes to that list show up in this
        // request.
        this.servers = servers;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_HOMEPAGE_SERVERS;
    }
}
