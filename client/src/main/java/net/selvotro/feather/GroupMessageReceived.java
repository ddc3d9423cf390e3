/*
 * Carries one received group chat message as final fields set once in the constructor and reports
 * itself as a MESSAGE_RECEIVED action through ActionProvider. Callers then read the group name,
 * the two identifiers, the sender's username and the message text through plain getters.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inbound group chat message built from JSON by the SerializedName keys: "id" fills featherId and
 * "mcID" fills mcId. Only groupName may be null.
 */
public class GroupMessageReceived implements ActionProvider {

    @SerializedName("groupName")
    @Nullable
    private final String groupName;

    @SerializedName("id")
    @NotNull
    private final UUID featherId;

    @SerializedName("mcID")
    @NotNull
    private final UUID mcId;

    @SerializedName("mcUsername")
    @NotNull
    private final String mcUsername;

    @SerializedName("message")
    @NotNull
    private final String message;

    public GroupMessageReceived(
         @Nullable final String groupName,
         @NotNull final UUID featherId,
         @NotNull final UUID mcId,
         @NotNull final String mcUsername,
         @NotNull final String message) {
        // Each argument is stored as given, since the NotNull marks are not checked here, so a
        // null passed in reaches its getter unchanged.
        this.groupName = groupName;
        this.featherId = featherId;
        this.mcId = mcId;
        this.mcUsername = mcUsername;
        this.message = message;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // This is the same constant for every instance, whatever the message content.
        return MessageType.MESSAGE_RECEIVED;
    }

    @NotNull
    public String getMcUsername() {
        return this.mcUsername;
    }

    @NotNull
    public String getMessage() {
        return this.message;
    }

    @NotNull
    public UUID getFeatherId() {
        return this.featherId;
    }

    @NotNull
    public UUID getMcId() {
        return this.mcId;
    }

    /**
     * Unlike the other getters this one can return null.
     */
    public String getGroupName() {
        return this.groupName;
    }
}
