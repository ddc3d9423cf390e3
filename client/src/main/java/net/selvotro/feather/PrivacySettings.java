/*
 * Holds three privacy flags, fixed at construction, that Gson reads and writes under the keys
 * given in SerializedName.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

/**
 * User privacy configuration settings.
 */
public class PrivacySettings {
    /**
     * The SerializedName key, not the field name, is the JSON key, so renaming a field keeps
     * stored data readable.
     */
    @SerializedName("blockUnknownFriendRequests")
    private final boolean blockUnknownFriendRequests;

    @SerializedName("blockNonFriendChats")
    private final boolean blockNonFriendChats;

    @SerializedName("restrictStatusBroadcast")
    private final boolean restrictStatusBroadcast;

    public PrivacySettings(boolean blockUnknownFriendRequests, boolean blockNonFriendChats, boolean restrictStatusBroadcast) {
        this.blockUnknownFriendRequests = blockUnknownFriendRequests;
        this.blockNonFriendChats = blockNonFriendChats;
        this.restrictStatusBroadcast = restrictStatusBroadcast;
    }

    public boolean isBlockUnknownFriendRequests() {
        return blockUnknownFriendRequests;
    }

    public boolean isBlockNonFriendChats() {
        return blockNonFriendChats;
    }

    public boolean isRestrictStatusBroadcast() {
        return restrictStatusBroadcast;
    }
}
