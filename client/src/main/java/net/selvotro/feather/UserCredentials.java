/*
 * Holds a user's account ID, game account ID and name, and two tokens, each written under its own
 * JSON key, and reports SET_FEATHER_USER as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class UserCredentials implements ActionProvider {

    /**
     * JSON keys differ from field names, so renaming a field keeps the wire format; changing a key
     * changes it.
     */
    @SerializedName("uuid")
    @NotNull
    private final UUID userId;
    @SerializedName("mcID")
    @NotNull
    private final UUID minecraftId;
    @SerializedName("mcUsername")
    @NotNull
    private final String minecraftUsername;
    @SerializedName("coreToken")
    @NotNull
    private final String coreToken;
    @SerializedName("microserviceToken")
    @NotNull
    private final String microserviceToken;


    public UserCredentials(@NotNull UUID uuid, @NotNull UUID mcId, @NotNull String mcUsername,
                       @NotNull String coreToken, @NotNull String microserviceToken) {
        this.userId = uuid;
        this.minecraftId = mcId;
        this.minecraftUsername = mcUsername;
        this.coreToken = coreToken;
        this.microserviceToken = microserviceToken;
    }


    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_FEATHER_USER;
    }
}
