/*
 * Request message holding one player UUID, serialized by Gson under the name mcID and tagged with
 * the REMOVE_WHITELIST action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RemoveWhitelistEntry implements ActionProvider {
    @SerializedName("mcID")
    private final UUID playerUuid;

    public RemoveWhitelistEntry(UUID mcID) {
        this.playerUuid = mcID;
    }

    public UUID getPlayerUuid() {
        return this.playerUuid;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // Every instance reports this same action.
        return MessageType.REMOVE_WHITELIST;
    }
}
