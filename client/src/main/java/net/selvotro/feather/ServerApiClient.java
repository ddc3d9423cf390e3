/*
 * Fetches partner servers and server decorations from a paged HTTP API through the injected
 * ApiClient and gathers every page into one list per call. Each fetch loop asks the unpaged
 * endpoint first, then passes the previous page's nextPageToken, URL-encoded by encodePageToken,
 * to the matching page endpoint. Gson maps the JSON bodies into the nested response classes below.
 * The client field is the only state, so separate fetches share nothing between calls.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class ServerApiClient {

    @NotNull
    private final ApiClient apiClient;

    @Inject
    ServerApiClient(@NotNull ApiClient dawnApiClient) {
        this.apiClient = dawnApiClient;
    }

    /**
     * The first request uses the unpaged endpoint, and later ones pass the token, until it is null
     * or empty. A null response or server list stops early but keeps the earlier pages. Entries
     * that are null or lack a hostname are skipped.
     */
    @NotNull
    List<PartnerServer> fetchServers() throws IOException {
        // The list is local, so if any page request throws IOException, the pages already read are
        // lost with it and nothing is returned.
        List<PartnerServer> servers = new ArrayList<>();
        String nextPageToken = null;
        do {
            ServersResponse response = nextPageToken == null
                ? this.apiClient.request(ServersResponse.class, ApiEndpoint.PARTNER_SERVERS)
                : this.apiClient.request(ServersResponse.class, ApiEndpoint.PARTNER_SERVERS_PAGE, encodePageToken(nextPageToken));

            if (response == null || response.servers == null) {
                return servers;
            }

            for (PartnerServer server : response.servers) {
                if (server != null && server.hostname != null && !server.hostname.isEmpty()) {
                    servers.add(server);
                }
            }

            // A response with no page block ends the loop just like an absent token.
            nextPageToken = response.page == null ? null : response.page.nextPageToken;
        } while (nextPageToken != null && !nextPageToken.isEmpty());

        return servers;
    }

    /**
     * Pages the same way as fetchServers but filters less: only null decorations are dropped, and
     * entries with empty or missing fields are kept.
     */
    @NotNull
    List<ServerDecoration> fetchDecorations() throws IOException {
        List<ServerDecoration> decorations = new ArrayList<>();
        String nextPageToken = null;
        do {
            DecorationsResponse response = nextPageToken == null
                ? this.apiClient.request(DecorationsResponse.class, ApiEndpoint.SERVER_DECORATIONS)
                : this.apiClient.request(DecorationsResponse.class, ApiEndpoint.SERVER_DECORATIONS_PAGE, encodePageToken(nextPageToken));

            // A null response or list stops paging but still returns the decorations gathered from
            // earlier pages.
            if (response == null || response.decorations == null) {
                return decorations;
            }

            for (ServerDecoration decoration : response.decorations) {
                if (decoration != null) {
                    decorations.add(decoration);
                }
            }

            // A missing page block, a null token or an empty token each end the loop after this
            // page.
            nextPageToken = response.page == null ? null : response.page.nextPageToken;
        } while (nextPageToken != null && !nextPageToken.isEmpty());

        return decorations;
    }

    /**
     * URLEncoder uses form encoding, which turns spaces into "+". A literal plus is already
     * escaped as %2B, so the replace only rewrites spaces. For example, "a b+c" encodes to
     * "a+b%2Bc" and then becomes "a%20b%2Bc".
     */
    @NotNull
    private static String encodePageToken(@NotNull String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrapper only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gson response objects filled by reflection through private constructors. Absent JSON fields
     * stay null, or false for booleans.
     */
    static class ServersResponse {
        @SerializedName("servers")
        List<PartnerServer> servers;

        @SerializedName("page")
        PageInfo page;

        private ServersResponse() {}
    }

    static class DecorationsResponse {
        @SerializedName("decorations")
        List<ServerDecoration> decorations;

        @SerializedName("page")
        PageInfo page;

        private DecorationsResponse() {}
    }

    static class PageInfo {
        @SerializedName("nextPageToken")
        String nextPageToken;

        private PageInfo() {}
    }

    static class PartnerServer {
        @SerializedName("id")
        String id;

        @SerializedName("name")
        String name;

        @SerializedName("hostname")
        String hostname;

        @SerializedName("region")
        String region;

        /**
         * Gson leaves this false when the JSON omits it, so an absent flag reads as unpinned.
         */
        @SerializedName("pinned")
        boolean pinned;

        @SerializedName("pinOptions")
        PinOptions pinOptions;

        static class PinOptions {
            @SerializedName("removable")
            boolean removable;

            @SerializedName("excludedVersions")
            List<String> excludedVersions;

            @SerializedName("excludedCountries")
            List<String> excludedCountries;

            @SerializedName("includedCountries")
            List<String> includedCountries;
        }
    }

    static class ServerDecoration {
        @SerializedName("id")
        String id;

        @SerializedName("name")
        String name;

        @SerializedName("matchPatterns")
        List<String> matchPatterns;

        @SerializedName("badge")
        String badge;

        @SerializedName("background")
        DecorationBackground background;

        @SerializedName("country")
        String country;

        static class DecorationBackground {
            @SerializedName("url")
            String url;

            @SerializedName("sha1")
            String sha1;
        }
    }
}
