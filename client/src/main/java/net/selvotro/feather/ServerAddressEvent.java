/*
 * Carries a possibly null server address, serialized by Gson under "serverAddress", and reports
 * its action as UPDATE_GAME_CONTEXT.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerAddressEvent implements ActionProvider {
    @SerializedName("serverAddress")
    @Nullable
    private final String serverAddress;

    public ServerAddressEvent(@Nullable String serverAddress) {
        this.serverAddress = serverAddress;
    }

    @Nullable
    public String getServerAddress() {
        return serverAddress;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.UPDATE_GAME_CONTEXT;
    }
}
