/*
 * Gson-populated pair of strings, reason and expires, with getters only. toString prints both and
 * shows "null" when a key was absent.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class Reason {
  @SerializedName("reason")
  private String reason;

  @SerializedName("expires")
  private String expires;

  public String getReason() {
    return this.reason;
  }

  public String getExpires() {
    return this.expires;
  }

  @Override
  public String toString() {
    return "Reason{reason='" + this.reason + '\'' + ", expires=" + this.expires + '}';
  }
}
