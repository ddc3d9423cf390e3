/*
 * Holds one group chat message as an immutable value whose @SerializedName keys tie each field to
 * a JSON key for Gson. getAction() tags every instance with MESSAGE_RECEIVED, so code that handles
 * ActionProvider objects can route it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupChatMessage implements ActionProvider {

    /**
     * May be null; getGroupName() passes that null through.
     */
    @SerializedName("groupName")
    @Nullable
    private final String groupName;

    /**
     * The JSON key "id" holds the message's own UUID, separate from the sender's UUID under
     * "mcID".
     */
    @SerializedName("id")
    @NotNull
    private final UUID messageUuid;

    @SerializedName("mcID")
    @NotNull
    private final UUID minecraftUuid;

    @SerializedName("mcUsername")
    @NotNull
    private final String minecraftUsername;

    @SerializedName("message")
    @NotNull
    private final String message;

    public GroupChatMessage(@Nullable String groupName, @NotNull UUID messageUuid, @NotNull UUID minecraftUuid, @NotNull String minecraftUsername, @NotNull String message) {
        this.groupName = groupName;
        this.messageUuid = messageUuid;
        this.minecraftUuid = minecraftUuid;
        this.minecraftUsername = minecraftUsername;
        this.message = message;
    }

    /**
     * Constant, whatever the field values.
     */
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.MESSAGE_RECEIVED;
    }

    public @NotNull String getMinecraftUsername() {
        return minecraftUsername;
    }

    public @NotNull String getMessage() {
        return message;
    }

    public @NotNull UUID getMessageUuid() {
        return messageUuid;
    }

    public @NotNull UUID getMinecraftUuid() {
        return minecraftUuid;
    }

    public String getGroupName() {
        return groupName;
    }
}
