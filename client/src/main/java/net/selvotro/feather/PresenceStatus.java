/*
 * Presence states whose Gson JSON form is the lowercase constant name, such as "away" for AWAY.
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
  OFFLINE;
}
