/*
 * Immutable player profile that Gson can fill from the JSON keys id, mcUsername, mcID and country.
 * It pairs an account UUID with a Minecraft username and a Minecraft UUID.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerProfile {
    @SerializedName("id")
    @NotNull
    private final UUID userId;

    @SerializedName("mcUsername")
    @NotNull
    private final String minecraftUsername;

    @SerializedName("mcID")
    @NotNull
    private final UUID minecraftId;

    /**
     * Country is the only field marked nullable, so callers of getCountry must handle null.
     */
    @SerializedName("country")
    @Nullable
    private final String country;

    /**
     * Stores the arguments exactly as given and does not validate them.
     */
    public PlayerProfile(
            @NotNull UUID userId,
            @NotNull String minecraftUsername,
            @NotNull UUID minecraftId,
            @Nullable String country) {
        this.userId = userId;
        this.minecraftUsername = minecraftUsername;
        this.minecraftId = minecraftId;
        this.country = country;
    }

    public String getMinecraftUsername() {
        return this.minecraftUsername;
    }

    public UUID getUserId() {
        return this.userId;
    }

    public UUID getMinecraftId() {
        return this.minecraftId;
    }

    public String getCountry() {
        return this.country;
    }
}
