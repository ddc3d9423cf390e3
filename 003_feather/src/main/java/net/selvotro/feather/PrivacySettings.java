package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

/**
 * Three privacy flags, serialized by Gson under their field names; the fields are final, so a
 * change needs a new instance.
 */
public class PrivacySettings {

    @SerializedName("blockUnknownFriendRequests")
    private final boolean blockUnknownFriendRequests;

    @SerializedName("blockNonFriendChats")
    private final boolean blockNonFriendChats;

    @SerializedName("restrictStatusBroadcast")
    private final boolean restrictStatusBroadcast;

    public PrivacySettings(boolean blockUnknownFriendRequests, boolean blockNonFriendChats,
                           boolean restrictStatusBroadcast) {
        this.blockUnknownFriendRequests = blockUnknownFriendRequests;
        this.blockNonFriendChats = blockNonFriendChats;
        this.restrictStatusBroadcast = restrictStatusBroadcast;
    }

    public boolean getBlockUnknownFriendRequests() {
        return blockUnknownFriendRequests;
    }

    public boolean getBlockNonFriendChats() {
        return blockNonFriendChats;
    }

    public boolean getRestrictStatusBroadcast() {
        return restrictStatusBroadcast;
    }
}
