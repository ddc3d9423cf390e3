/*
 * Holds one player-location message in final fields that are set once by the constructor and
 * returned unchanged by the getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Player location update: player id, Minecraft id and name, and an optional location.
 */
public class PlayerLocation implements ActionProvider {
    /**
     * Gson reads and writes these JSON keys instead of the Java field names.
     */
    @SerializedName("id")
    @NotNull private final UUID playerUuid;
    @SerializedName("mcID")
    @NotNull private final UUID minecraftUuid;
    @SerializedName("mcUsername")
    @NotNull private final String minecraftUsername;
    @SerializedName("location")
    @Nullable private final String location;

    /**
     * Arguments are stored exactly as given, and location may be null.
     */
    public PlayerLocation(@NotNull UUID id, @NotNull UUID mcID, @NotNull String mcUsername, @Nullable String location) {
        this.playerUuid = id;
        this.minecraftUuid = mcID;
        this.minecraftUsername = mcUsername;
        this.location = location;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.PLAYER_LOCATION_UPDATE;
    }

    public @NotNull String getMinecraftUsername() {
        return this.minecraftUsername;
    }

    /**
     * Returns null when the message carries no location, so callers must check for it.
     */
    public @Nullable String getLocation() {
        return this.location;
    }

    public @NotNull UUID getPlayerUuid() {
        return this.playerUuid;
    }

    public @NotNull UUID getMinecraftUuid() {
        return this.minecraftUuid;
    }
}
