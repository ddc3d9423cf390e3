/*
 * Presence states; Gson reads and writes each constant as its lowercase name.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public enum PresenceStatus {
    @SerializedName("online")
    ONLINE,

    @SerializedName("away")
    AWAY,

    @SerializedName("busy")
    BUSY,

    @SerializedName("invisible")
    INVISIBLE,

    @SerializedName("offline")
    OFFLINE,
}
