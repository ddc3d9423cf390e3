/*
 * An immutable presence update holding the account id, the game UUID, the game username and a
 * PresenceStatus. Gson serializes these under the keys "id", "mcID", "mcUsername" and "status",
 * and the message reports PLAYER_STATUS_UPDATE as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerStatusMessage implements ActionProvider {

    /**
     * Serialized as "id", separate from the game UUID below; both fields are UUIDs, so passing
     * them in the wrong order to the constructor still compiles.
     */
    @SerializedName("id")
    @NotNull
    private final UUID userId;

    @SerializedName("mcID")
    @NotNull
    private final UUID mcId;

    @SerializedName("mcUsername")
    @NotNull
    private final String mcUsername;

    @SerializedName("status")
    @NotNull
    private final PresenceStatus status;

    /**
     * Every argument is annotated non-null, but nothing here checks them.
     */
    public PlayerStatusMessage(@NotNull UUID userId, @NotNull UUID mcId, @NotNull String mcUsername, @NotNull PresenceStatus status) {
        this.userId = userId;
        this.mcId = mcId;
        this.mcUsername = mcUsername;
        this.status = status;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.PLAYER_STATUS_UPDATE;
    }

    @NotNull
    public String getMcUsername() {
        return this.mcUsername;
    }

    @NotNull
    public PresenceStatus getStatus() {
        return this.status;
    }

    @NotNull
    public UUID getUserId() {
        return this.userId;
    }

    @NotNull
    public UUID getMcId() {
        return this.mcId;
    }
}
