/*
 * Pairs a Minecraft account UUID with its username, serialized under "mcID" and "mcUsername". The
 * fields are public and final, and the getters return the same values.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class McAccount {

  @SerializedName("mcID")
  public final UUID mcId;
  @SerializedName("mcUsername")
  public final String mcUsername;

  public McAccount(UUID mcId, String mcUsername) {
    this.mcId = mcId;
    this.mcUsername = mcUsername;
  }

  public UUID getMcId() {
    return this.mcId;
  }

  public String getMcUsername() {
    return this.mcUsername;
  }
}
