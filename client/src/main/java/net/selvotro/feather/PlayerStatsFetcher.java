package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

/**
 * Fetches a player's Hypixel stats through {@link ApiClient2} and keeps only
 * {@code stats.networkExp}, returned as {@code network_exp}.
 */
class PlayerStatsFetcher {
    private final ApiClient2 apiClient;

    @Inject
    PlayerStatsFetcher(ApiClient2 dawnApiClient) {
        this.apiClient = dawnApiClient;
    }

    /**
     * Fetch network EXP for the given player UUID.
     *
     * <p>Returns a JSON object {@code {"network_exp": <number>}}
     * on success, {@code null} on any failure (request error,
     * malformed response, missing fields).
     *
     * @param playerId UUID to query
     * @return parsed payload, or {@code null} on any failure
     */
    public JsonObject fetchNetworkExp(UUID playerId) {
        try {
            // Any failure, whether in the request, parsing or a wrong JSON shape, reaches the
            // catch below and returns null.
            String response = this.apiClient.requestText(
                ApiEndpoint.HYPIXEL_STATS,
                null,
                200,
                playerId.toString()
            );

            // With Gson, a null response yields a null element, so the next line throws inside the
            // try.
            JsonElement element = GsonProvider.getGson().fromJson(
                response, JsonElement.class
            );
            JsonObject root = element.getAsJsonObject();
            // Throws ClassCastException when "stats" exists but is not an object; the catch turns
            // that into null.
            JsonObject stats = root.getAsJsonObject("stats");
            if (stats == null) return null;
            if (!stats.has("networkExp")) return null;

            // Only networkExp is copied, renamed to network_exp, with its JSON value unchanged.
            JsonObject legacy = new JsonObject();
            legacy.add("network_exp", stats.get("networkExp"));
            return legacy;
        } catch (Exception e) {
            return null;
        }
    }
}
