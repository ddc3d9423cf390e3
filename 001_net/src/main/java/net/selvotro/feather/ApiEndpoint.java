package net.selvotro.feather;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

public enum ApiEndpoint {
    /**
     * Placeholders "{}" are filled in order by get(). The third argument sets publicAuth, which is
     * false when omitted.
     */
    REFRESH(HttpMethod.POST, "/auth/refresh", true),
    MINECRAFT_SERVER_ID(HttpMethod.GET, "/minecraft/server-id", true),
    /**
     * Two values: the path segment first, then the token query value.
     */
    MINECRAFT_HAS_JOINED(HttpMethod.GET, "/minecraft/has-joined/{}?token={}", true),
    PROFILE_ME(HttpMethod.GET, "/profile/me"),
    PROFILE_BY_NAME(HttpMethod.GET, "/profile/by-username/{}"),
    COMMUNICATION_SETTINGS(HttpMethod.GET, "/communication/settings"),
    UPDATE_COMMUNICATION_SETTINGS(HttpMethod.PUT, "/communication/settings"),
    UPDATE_LOCATION(HttpMethod.PUT, "/presence/me/location"),
    UPDATE_STATUS(HttpMethod.PUT, "/presence/me/status"),
    REPORT_CLIENT_ENVIRONMENT(HttpMethod.POST, "/presence/me/client-environment"),
    REPORT_PLAYTIME(HttpMethod.POST, "/presence/me/playtime"),
    PLAYER_EFFECTIVE_PERMISSIONS(HttpMethod.GET, "/policy/me/effective"),
    BANS(HttpMethod.GET, "/policy/bans"),
    COSMETICS_CATALOG(HttpMethod.GET, "/cosmetics/catalog?page_size=1000", true),
    /**
     * Page variants take the page token as their last value, after any other placeholders.
     */
    COSMETICS_CATALOG_PAGE(HttpMethod.GET, "/cosmetics/catalog?page_size=1000&page_token={}", true),
    COSMETICS_OWNED(HttpMethod.GET, "/cosmetics/owned?page_size=100"),
    COSMETICS_OWNED_PAGE(HttpMethod.GET, "/cosmetics/owned?page_size=100&page_token={}"),
    COSMETICS_EQUIPPED(HttpMethod.GET, "/cosmetics/equipped"),
    COSMETICS_SET_EQUIPPED(HttpMethod.PUT, "/cosmetics/equipped"),
    GEO_SELF(HttpMethod.GET, "/geo", true),
    PARTNER_SERVERS(HttpMethod.GET, "/partner-data/servers?page_size=100", true),
    PARTNER_SERVERS_PAGE(HttpMethod.GET, "/partner-data/servers?page_size=100&page_token={}", true),
    SERVER_DECORATIONS(HttpMethod.GET, "/partner-data/serverlist-decorations?page_size=100", true),
    SERVER_DECORATIONS_PAGE(HttpMethod.GET, "/partner-data/serverlist-decorations?page_size=100&page_token={}", true),
    MODPROFILE_CREATE(HttpMethod.POST, "/modprofile"),
    MODPROFILE_GET(HttpMethod.GET, "/modprofile/{}"),
    HYPIXEL_STATS(HttpMethod.GET, "/hypixel-stats/{}", true),
    /**
     * Two path values, filled left to right.
     */
    SKIN(HttpMethod.GET, "/skin/{}/{}", true),
    PROFILING_CONFIG(HttpMethod.GET, "/profiling/config"),
    PROFILING_ELIGIBILITY(HttpMethod.POST, "/profiling/eligibility"),
    PROFILING_UPLOAD_URL(HttpMethod.POST, "/profiling/sessions/{}/upload-url"),
    PROFILING_COMPLETE(HttpMethod.POST, "/profiling/sessions/{}/complete"),
    PROFILING_FAIL(HttpMethod.POST, "/profiling/sessions/{}/fail"),
    TRUSTED_SERVERS_AUTHORIZE_CONTENT(HttpMethod.POST, "/trusted-servers/authorize-content"),
    ATERNOS_AUTO_START(HttpMethod.POST, "/aternos/auto-start"),
    PROFILE_BY_ID(HttpMethod.GET, "/profile/by-id/{}"),
    PROFILE_BULK(HttpMethod.POST, "/profile/bulk"),
    PROFILE_BY_IDS(HttpMethod.POST, "/profile/by-ids"),
    /**
     * Query first, then page size.
     */
    PROFILE_SEARCH(HttpMethod.GET, "/profile/search?query={}&page.pageSize={}"),
    PRESENCE_GET(HttpMethod.GET, "/presence/{}"),
    FRIENDS(HttpMethod.GET, "/friends?page_size=100"),
    FRIENDS_PAGE(HttpMethod.GET, "/friends?page_size=100&page_token={}"),
    FRIEND_REMOVE(HttpMethod.DELETE, "/friends/{}"),
    FRIEND_REQUESTS(HttpMethod.GET, "/friends/requests?page_size=100&direction={}"),
    /**
     * Direction first, then the page token.
     */
    FRIEND_REQUESTS_PAGE(HttpMethod.GET, "/friends/requests?page_size=100&direction={}&page_token={}"),
    FRIEND_REQUEST_SEND(HttpMethod.POST, "/friends/requests"),
    FRIEND_REQUEST_RESPOND(HttpMethod.POST, "/friends/requests/{}/respond"),
    FRIEND_REQUEST_CANCEL(HttpMethod.DELETE, "/friends/requests/{}"),
    BLOCKS(HttpMethod.GET, "/blocks?page_size=100"),
    BLOCKS_PAGE(HttpMethod.GET, "/blocks?page_size=100&page_token={}"),
    BLOCK(HttpMethod.POST, "/blocks/{}"),
    UNBLOCK(HttpMethod.DELETE, "/blocks/{}"),
    CONVERSATIONS(HttpMethod.GET, "/conversations?page_size=100"),
    CONVERSATIONS_PAGE(HttpMethod.GET, "/conversations?page_size=100&page_token={}"),
    CONVERSATION_MESSAGES(HttpMethod.GET, "/conversations/{}/messages?page_size={}"),
    /**
     * Conversation id, page size, then page token.
     */
    CONVERSATION_MESSAGES_PAGE(HttpMethod.GET, "/conversations/{}/messages?page_size={}&page_token={}"),
    CONVERSATION_SEND(HttpMethod.POST, "/conversations/{}/messages"),
    CONVERSATION_OPEN_DM(HttpMethod.POST, "/conversations/dm"),
    CONVERSATION_CREATE_GROUP(HttpMethod.POST, "/conversations/group"),
    CONVERSATION_CLOSED(HttpMethod.PUT, "/conversations/{}/closed"),
    CONVERSATION_TYPING(HttpMethod.POST, "/conversations/{}/typing"),
    CONVERSATION_LEAVE(HttpMethod.DELETE, "/conversations/{}/members/me"),
    CONVERSATION_ADD_MEMBERS(HttpMethod.POST, "/conversations/{}/members"),
    PARTNER_ZONES(HttpMethod.GET, "/partner-data/zones?page_size=100", true),
    PARTNER_ZONE_SERVERS(HttpMethod.GET, "/partner-data/servers?page_size=100&zone={}", true),
    PARTNER_ZONE_SERVERS_PAGE(HttpMethod.GET, "/partner-data/servers?page_size=100&zone={}&page_token={}", true),
    STREAK(HttpMethod.GET, "/gameplay/me/streak"),
    STREAK_CLAIM(HttpMethod.POST, "/gameplay/me/streak/claim"),
    DISCORD_ME(HttpMethod.GET, "/discord/me"),
    DISCORD_OAUTH_URL(HttpMethod.GET, "/discord/oauth/url"),
    DISCORD_LINK_INITIATE(HttpMethod.POST, "/discord/link/initiate"),
    DISCORD_UNLINK(HttpMethod.POST, "/discord/me/unlink"),
    MCPVP_DISCORD_ME(HttpMethod.GET, "/mcpvp/discord/me"),
    MCPVP_DISCORD_OAUTH_URL(HttpMethod.GET, "/mcpvp/discord/oauth/url"),
    MCPVP_DISCORD_UNLINK(HttpMethod.POST, "/mcpvp/discord/me/unlink"),
    COMMUNITY_NEWS_LATEST(HttpMethod.GET, "/community/news/latest?limit={}"),
    STORE_COLLECTION(HttpMethod.GET, "/commerce/store/collection"),
    STORE_COLLECTION_NEXT(HttpMethod.GET, "/commerce/store/collection/next");

    /**
     * Resolved once when the enum class loads. Changes after that are not seen by get() or
     * getBaseUrl().
     */
    private static final String BASE = ApiUrlResolver.resolve("WISH_API_URL", "http://127.0.0.1:3001/api/v2");

    @NotNull
    private final HttpMethod method;

    @NotNull
    private final String endpoint;

    private final boolean publicAuth;

    ApiEndpoint(@NotNull HttpMethod method, @NotNull String endpoint) {
        this(method, endpoint, false);
    }

    ApiEndpoint(@NotNull HttpMethod method, @NotNull String endpoint, boolean publicAuth) {
        this.method = method;
        this.endpoint = endpoint;
        this.publicAuth = publicAuth;
    }

    /**
     * Each value replaces the first remaining "{}". Extra values find nothing and are ignored.
     * Example: PROFILE_BY_NAME.get("Steve") yields BASE plus "/profile/by-username/Steve".
     */
    public URL get(String... variables) throws MalformedURLException {
        String endpoint = this.endpoint;

        for (String variable : variables) {
            // quoteReplacement keeps "$" and "\" in values literal instead of being read as group
            // references. Values are inserted as given, so they must already suit a URL path or
            // query.
            endpoint = endpoint.replaceFirst("\\{}", Matcher.quoteReplacement(variable));
        }

        // Too few values throw here. A value that itself contains "{}" is also taken as a
        // placeholder by the next replacement or by this check.
        if (endpoint.contains("{}")) throw new IllegalArgumentException("not all variables required were delivered");

        return new URL(BASE + endpoint);
    }

    @NotNull
    public static String getBaseUrl() {
        return BASE;
    }

    public @NotNull HttpMethod getMethod() {
        return method;
    }

    public boolean isPublicAuth() {
        return publicAuth;
    }
}
