/*
 * Message data tagged SET_FEATHER_USER carrying two UUIDs, a username and two token strings. The
 * @SerializedName annotations fix the JSON keys, so mcId is written as "mcID".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class FeatherUserPayload implements ActionProvider {

    @SerializedName("uuid")
    @NotNull
    private final UUID uuid;
    @SerializedName("mcID")
    @NotNull
    private final UUID mcId;
    @SerializedName("mcUsername")
    @NotNull
    private final String mcUsername;
    /**
     * Both token strings are written as plain text into the serialized JSON.
     */
    @SerializedName("coreToken")
    @NotNull
    private final String coreToken;
    @SerializedName("microserviceToken")
    @NotNull
    private final String microserviceToken;

    public FeatherUserPayload(@NotNull UUID uuid, @NotNull UUID mcId, @NotNull String mcUsername, @NotNull String coreToken, @NotNull String microserviceToken) {
        this.uuid = uuid;
        this.mcId = mcId;
        this.mcUsername = mcUsername;
        this.coreToken = coreToken;
        this.microserviceToken = microserviceToken;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_FEATHER_USER;
    }
}
