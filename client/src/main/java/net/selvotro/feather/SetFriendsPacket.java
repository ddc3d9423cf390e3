/*
 * Sends a set of player UUIDs as the friends list, with the message type taken from getAction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SetFriendsPacket implements ActionProvider {

    /**
     * Being final fixes only the reference, so later changes the caller makes to the set still
     * show up here and in the serialized data.
     */
    @SerializedName("friends")
    private final Set<UUID> friends;

    /**
     * The set is stored by reference and serialized under "friends".
     */
    public SetFriendsPacket(Set<UUID> set) {
        this.friends = set;
    }

    /**
     * Returns the same set that was passed in, not a copy.
     */
    public Set<UUID> getFriends() {
        return this.friends;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.SET_FEATHER_FRIENDS;
    }
}
