/*
 * Gson-mapped whitelist entry pairing a player UUID ("mcID") with a username; with no equals or
 * hashCode, sets compare entries by identity, so equal ids can appear twice.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class WhitelistEntry {
    @SerializedName("mcID")
    public final UUID mcId;
    @SerializedName("mcUsername")
    public final String mcUsername;

    public WhitelistEntry(UUID mcId, String mcUsername) {

        this.mcId = mcId;
        this.mcUsername = mcUsername;
    }

    public UUID getMcId() {
        return mcId;
    }

    public String getMcUsername() {
        return mcUsername;
    }
}
