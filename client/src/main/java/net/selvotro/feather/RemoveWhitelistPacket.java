/*
 * Payload carrying one UUID, which Gson writes under the JSON name mcID. Its action is
 * REMOVE_WHITELIST.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RemoveWhitelistPacket implements ActionProvider {

    @SerializedName("mcID")
    private final UUID mcId;

    public RemoveWhitelistPacket(UUID mcId) {
        this.mcId = mcId;
    }

    public UUID getMcId() {
        return mcId;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.REMOVE_WHITELIST;
    }
}
