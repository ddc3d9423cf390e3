package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Sent as REMOVE_WHITELIST. Its only payload is the UUID, under the key mcID.
 */
public class RemoveWhitelistPacket implements Action {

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
    public ActionType getCallType() {
        return ActionType.REMOVE_WHITELIST;
    }
}
