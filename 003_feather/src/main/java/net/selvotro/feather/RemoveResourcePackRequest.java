package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Carries one hash under the JSON key "hash", for REMOVE_RESOURCE_PACK.
 */
public class RemoveResourcePackRequest implements CallTypeHolder {

    @SerializedName("hash")
    private final String hash;

    public RemoveResourcePackRequest(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public @NotNull PacketType getCallType() {
        return PacketType.REMOVE_RESOURCE_PACK;
    }

}
