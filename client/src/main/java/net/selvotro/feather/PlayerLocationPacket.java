/*
 * Message tagged PLAYER_LOCATION_UPDATE. It holds the player's id, a Minecraft id, a username and
 * a location string that may be null. Gson writes these under the keys id, mcID, mcUsername and
 * location. All fields are final and are assigned once in the constructor, which checks none of
 * them for null.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerLocationPacket implements ActionProvider {
    @SerializedName("id")
    @NotNull
    private final UUID playerId;

    @SerializedName("mcID")
    @NotNull
    private final UUID minecraftId;

    @SerializedName("mcUsername")
    @NotNull
    private final String username;

    @SerializedName("location")
    @Nullable
    private final String location;

    public PlayerLocationPacket(
            @NotNull UUID playerId,
            @NotNull UUID minecraftId,
            @NotNull String username,
            @Nullable String location
    ) {
        this.playerId = playerId;
        this.minecraftId = minecraftId;
        this.username = username;
        this.location = location;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PLAYER_LOCATION_UPDATE;
    }

    @NotNull
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    @NotNull
    public UUID getPlayerId() {
        return playerId;
    }

    @NotNull
    public UUID getMinecraftId() {
        return minecraftId;
    }
}
