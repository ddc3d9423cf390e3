/*
 * Immutable message reporting one player's presence. Gson maps a UUID under "id", a second UUID
 * and a username under "mcID" and "mcUsername", and a PresenceStatus under "status".
 * getMessageType tags it PLAYER_STATUS_UPDATE.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerStatusUpdatePacket implements FeatherMessage {

    @SerializedName("id")
    @NotNull
    private final UUID uuid;

    /**
     * Kept apart from uuid: getUuid returns the "id" value and getMinecraftId returns this one.
     */
    @SerializedName("mcID")
    @NotNull
    private final UUID minecraftId;

    @SerializedName("mcUsername")
    @NotNull
    private final String minecraftUsername;

    @SerializedName("status")
    @NotNull
    private final PresenceStatus status;

    public PlayerStatusUpdatePacket(@NotNull UUID uuid, @NotNull UUID minecraftId, @NotNull String minecraftUsername, @NotNull PresenceStatus status) {
        this.uuid = uuid;
        this.minecraftId = minecraftId;
        this.minecraftUsername = minecraftUsername;
        this.status = status;
    }

    @Override
    @NotNull
    public MessageType getMessageType() {
        return MessageType.PLAYER_STATUS_UPDATE;
    }

    @NotNull
    public String getMinecraftUsername() {
        return minecraftUsername;
    }

    @NotNull
    public PresenceStatus getStatus() {
        return status;
    }

    @NotNull
    public UUID getUuid() {
        return uuid;
    }

    @NotNull
    public UUID getMinecraftId() {
        return minecraftId;
    }

}
