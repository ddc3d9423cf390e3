/*
 * Gson-mapped search reply holding a total count and a list of results. Each result pairs two
 * UUIDs, id and mcID, with a username.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SearchResponse {

    /**
     * The total is kept exactly as given. Nothing in this code ties it to the size of results.
     */
    @SerializedName("total")
    private final int total;

    @SerializedName("results")
    @NotNull
    private final List<SearchResult> results;

    /**
     * The list is stored without copying, and getResults returns that same list.
     */
    public SearchResponse(int total, @NotNull List<SearchResult> results) {
        this.total = total;
        this.results = results;
    }

    public int getTotal() {
        return total;
    }

    @NotNull
    public List<SearchResult> getResults() {
        return results;
    }

    /**
     * Being static, this nested class can be created by Gson without an enclosing SearchResponse.
     */
    public static class SearchResult {

        @SerializedName("id")
        @NotNull
        private final UUID id;

        @SerializedName("mcID")
        @NotNull
        private final UUID mcId;

        @SerializedName("mcUsername")
        @NotNull
        private final String mcUsername;

        public SearchResult(@NotNull UUID id, @NotNull UUID mcId, @NotNull String mcUsername) {
            this.id = id;
            this.mcId = mcId;
            this.mcUsername = mcUsername;
        }

        @NotNull
        public UUID getId() {
            return id;
        }

        @NotNull
        public UUID getMcId() {
            return mcId;
        }

        @NotNull
        public String getMcUsername() {
            return mcUsername;
        }
    }
}
