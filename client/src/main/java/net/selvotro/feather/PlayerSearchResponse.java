/*
 * A Gson model of a player search reply: a total count and a list of entries, each with two UUIDs
 * and a username. Nothing here ties the total to the size of the results list.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerSearchResponse {

    @SerializedName("total")
    private final int total;
    @SerializedName("results")
    @NotNull
    private final List<PlayerEntry> results;

    public PlayerSearchResponse(int total, @NotNull List<PlayerEntry> results) {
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
     * One search hit. id and mcId are distinct UUIDs read from the "id" and "mcID" keys.
     */
    public static class PlayerEntry {

        @SerializedName("id")
        @NotNull
        private final UUID id;
        @SerializedName("mcID")
        @NotNull
        private final UUID mcId;
        @SerializedName("mcUsername")
        @NotNull
        private final String mcUsername;

        public PlayerEntry(@NotNull UUID id, @NotNull UUID mcId, @NotNull String mcUsername) {
            this.id = id;
            this.mcId = mcId;
            this.mcUsername = mcUsername;
        }

        @NotNull
        public UUID getId() {
            return this.id;
        }

        @NotNull
        public UUID getMcId() {
            return this.mcId;
        }

        @NotNull
        public String getMcUsername() {
            return this.mcUsername;
        }
    }
}
