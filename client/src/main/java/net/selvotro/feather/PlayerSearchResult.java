/*
 * Holds a player search response as Gson maps it: a total count and a list of entries, each
 * pairing an id with a Minecraft UUID and a username.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerSearchResult {


  /**
   * Taken from the JSON total field as given; the shown code never compares it with the size of
   * results.
   */
  @SerializedName("total")
  private final int total;

  @SerializedName("results")
  @NotNull
  private final List<PlayerEntry> results;

  public PlayerSearchResult(int total, @NotNull List<PlayerEntry> results) {
    this.total = total;
    this.results = results;
  }

  public int getTotal() {
    return this.total;
  }

  @NotNull
  public List<PlayerEntry> getResults() {
    return this.results;
  }

  /**
   * The fields map to the JSON keys id, mcID and mcUsername, and the constructor stores its
   * arguments without checks.
   */
  public static class PlayerEntry {
    @SerializedName("id")
    @NotNull
    private final UUID featherUuid;

    @SerializedName("mcID")
    @NotNull
    private final UUID minecraftUuid;

    @SerializedName("mcUsername")
    @NotNull
    private final String minecraftUsername;

    public PlayerEntry(@NotNull UUID featherUUID, @NotNull UUID minecraftUUID, @NotNull String username) {
      this.featherUuid = featherUUID;
      this.minecraftUuid = minecraftUUID;
      this.minecraftUsername = username;
    }

    @NotNull
    public UUID getFeatherUuid() {
      return this.featherUuid;
    }

    @NotNull
    public UUID getMinecraftUuid() {
      return this.minecraftUuid;
    }

    @NotNull
    public String getMinecraftUsername() {
      return this.minecraftUsername;
    }
  }
}
