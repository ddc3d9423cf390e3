/*
 * Message with the action SET_FEATHER_FRIENDS that carries a set of friend UUIDs, serialized by
 * Gson under "friends". The set reference is stored and returned exactly as given.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class FriendsListMessage implements ActionProvider {

	@SerializedName("friends")
	private final Set<UUID> friends;

	public FriendsListMessage(Set<UUID> friends) {
		this.friends = friends;
	}

	public Set<UUID> getFriends() {
		return friends;
	}

	@Override
	@NotNull
	public MessageType getAction() {
		return MessageType.SET_FEATHER_FRIENDS;
	}
}
