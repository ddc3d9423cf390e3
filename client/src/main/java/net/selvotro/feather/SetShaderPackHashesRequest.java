/*
 * Message payload that holds shader pack hash strings under the JSON key packs and is tagged
 * SET_SHADER_PACK_HASHES by getAction. It has no getter for the list.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SetShaderPackHashesRequest implements ActionProvider {
    @SerializedName("packs")
    private final List<String> packs;

    public SetShaderPackHashesRequest(List<String> packs) {
        this.packs = packs;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_SHADER_PACK_HASHES;
    }
}
