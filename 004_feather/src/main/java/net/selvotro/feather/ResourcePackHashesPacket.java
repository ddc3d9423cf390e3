/*
 * Message holding a list of pack hash strings, serialised by Gson under the key "packs" and typed
 * as SET_RESOURCE_PACK_HASHES.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ResourcePackHashesPacket implements FeatherMessage {
  @SerializedName("packs")
  private final List<String> packs;

  public ResourcePackHashesPacket(List<String> packs) {
    this.packs = packs;
  }

  @NotNull
  @Override
  public MessageType getMessageType() {
    return MessageType.SET_RESOURCE_PACK_HASHES;
  }
}
