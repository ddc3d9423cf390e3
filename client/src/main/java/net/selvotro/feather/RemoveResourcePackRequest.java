/*
 * Request whose one field is fixed at construction and read back through getHash, while getAction
 * names the same message type for every instance.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Carries one hash under the JSON key "hash", for REMOVE_RESOURCE_PACK.
 */
public class RemoveResourcePackRequest implements ActionProvider {

    @SerializedName("hash")
    private final String hash;

    /**
     * A null hash is stored as given, since no check is made here.
     */
    public RemoveResourcePackRequest(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.REMOVE_RESOURCE_PACK;
    }

}
