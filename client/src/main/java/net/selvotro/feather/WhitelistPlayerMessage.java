/*
 * Pairs one player account with the fixed ADD_WHITELIST action so Gson can serialize it as a
 * single message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes the player under "player"; the type is always ADD_WHITELIST.
 */
public class WhitelistPlayerMessage implements ActionProvider {

  @SerializedName(value = "player")
  private final McAccount player;

  /**
   * No null check is made, so a null player is stored and returned unchanged.
   */
  public WhitelistPlayerMessage(McAccount player) {
    this.player = player;
  }

  public McAccount getPlayer() {
    return this.player;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.ADD_WHITELIST;
  }
}
