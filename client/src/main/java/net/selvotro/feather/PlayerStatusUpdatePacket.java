/*
 * Immutable message reporting a status change, carrying an id, a second UUID and a username under
 * the mcID and mcUsername keys, and an OnlineStatus. The SerializedName annotations fix the Gson
 * JSON keys, so renaming a Java field leaves the serialized form unchanged.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerStatusUpdatePacket implements ActionProvider {
    @SerializedName("id")
    @NotNull
    private final UUID id;

    @SerializedName("mcID")
    @NotNull
    private final UUID mcId;
    @SerializedName("mcUsername")
    @NotNull
    private final String mcUsername;
    @SerializedName("status")
    @NotNull
    private final OnlineStatus status;

    public PlayerStatusUpdatePacket(@NotNull UUID id, @NotNull UUID mcId, @NotNull String mcUsername, @NotNull OnlineStatus status) {
        this.id = id;
        this.mcId = mcId;
        this.mcUsername = mcUsername;
        this.status = status;
    }

    @Override
    public @NotNull MessageType getAction() {
        // Constant for every instance, whatever the field values.
        return MessageType.PLAYER_STATUS_UPDATE;
    }

    public @NotNull String getMcUsername() {
        return this.mcUsername;
    }

    public @NotNull OnlineStatus getStatus() {
        return this.status;
    }

    public @NotNull UUID getId() {
        return this.id;
    }

    public @NotNull UUID getMcId() {
        return this.mcId;
    }
}
