/*
 * Carries the set of friend UUIDs, serialized under "friends", as a message whose action is
 * SET_FEATHER_FRIENDS. The set passed in is stored, and getFriends returns that same object.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class FriendsPayload implements ActionProvider {

  @SerializedName("friends")
  private final Set<UUID> friends;

  public FriendsPayload(Set<UUID> friends) {
    this.friends = friends;
  }

  public Set<UUID> getFriends() {
    return this.friends;
  }

  @NotNull
  @Override()
  public MessageType getAction() {
    return MessageType.SET_FEATHER_FRIENDS;
  }
}
