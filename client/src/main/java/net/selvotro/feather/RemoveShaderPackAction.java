/*
 * Wraps one hash string as an ActionProvider payload, set in the constructor and read through
 * getHash.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Serialized with the single key "hash"; getCallType always reports REMOVE_SHADER_PACK.
 */
public class RemoveShaderPackAction implements ActionProvider {

    /**
     * Final, so the hash never changes after construction; the constructor stores it unchecked,
     * null included.
     */
    @SerializedName("hash")
    private final String hash;

    public RemoveShaderPackAction(final String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return this.hash;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.REMOVE_SHADER_PACK;
    }
}
