/*
 * Carries a list of resource pack hashes, serialized by Gson under the name packs and tagged with
 * the SET_RESOURCE_PACK_HASHES message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResourcePackHashesPacket implements ActionProvider
{
    @SerializedName("packs")
    private final List<String> resourcePackHashes;
    
    public ResourcePackHashesPacket(final List<String> resourcePacks) {
        this.resourcePackHashes = resourcePacks;
    }
    
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_RESOURCE_PACK_HASHES;
    }
}
