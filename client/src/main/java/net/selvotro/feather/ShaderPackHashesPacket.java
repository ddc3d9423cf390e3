/*
 * Holds a list of shader pack hash strings for a message of type SET_SHADER_PACK_HASHES, with the
 * list serialized by Gson under "packs".
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShaderPackHashesPacket implements ActionProvider {

    /**
     * Sent under the JSON key "packs", not the field name.
     */
    @SerializedName("packs")
    private final List<String> packHashes;

    public ShaderPackHashesPacket(List<String> packHashes) {
        // The caller's list reference is stored without a copy, so later changes to it reach what
        // gets sent.
        this.packHashes = packHashes;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.SET_SHADER_PACK_HASHES;
    }
}
