/*
 * Action naming one resource pack by its hash, which Gson maps under "hash". It is tagged
 * REMOVE_RESOURCE_PACK.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class RemoveResourcePackPacket implements ActionProvider {

    @SerializedName("hash")
    private final String hash;

    public RemoveResourcePackPacket(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.REMOVE_RESOURCE_PACK;
    }
}
