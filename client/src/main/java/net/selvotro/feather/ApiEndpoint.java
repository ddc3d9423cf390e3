/*
 * Lists the client's backend REST routes, each constant pairing an HTTP method, a path template
 * and a publicAuth flag. get fills the template's {} placeholders left to right from its arguments
 * and prefixes the shared base URL, giving a java.net.URL for the caller to request. Paged
 * listings come in pairs such as FRIENDS and FRIENDS_PAGE: the second adds a trailing page_token
 * placeholder for fetching later pages, while the page size is fixed in the template.
 */
package net.selvotro.feather;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

public enum ApiEndpoint {
    /**
     * Constants given a third argument of true set publicAuth; all others get false from the
     * two-argument constructor.
     */
    REFRESH(HttpMethod2.POST, "/auth/refresh", true),
    MINECRAFT_SERVER_ID(HttpMethod2.GET, "/minecraft/server-id", true),
    MINECRAFT_HAS_JOINED(HttpMethod2.GET, "/minecraft/has-joined/{}?token={}", true),
    AUTH_TOKEN(HttpMethod2.GET, "/auth/token"),
    DYNAMIC_SERVER_TOKEN(HttpMethod2.GET, "/minecraft/server-token"),
    PROFILE_ME(HttpMethod2.GET, "/profile/me"),
    PROFILE_BY_NAME(HttpMethod2.GET, "/profile/by-username/{}"),
    COMMUNICATION_SETTINGS(HttpMethod2.GET, "/communication/settings"),
    UPDATE_COMMUNICATION_SETTINGS(HttpMethod2.PUT, "/communication/settings"),
    UPDATE_LOCATION(HttpMethod2.PUT, "/presence/me/location"),
    UPDATE_STATUS(HttpMethod2.PUT, "/presence/me/status"),
    REPORT_CLIENT_ENVIRONMENT(HttpMethod2.POST, "/presence/me/client-environment"),
    REPORT_PLAYTIME(HttpMethod2.POST, "/presence/me/playtime"),
    PLAYER_EFFECTIVE_PERMISSIONS(HttpMethod2.GET, "/policy/me/effective"),
    BANS(HttpMethod2.GET, "/policy/bans"),
    COSMETICS_CATALOG(HttpMethod2.GET, "/cosmetics/catalog?page_size=1000", true),
    COSMETICS_CATALOG_PAGE(HttpMethod2.GET, "/cosmetics/catalog?page_size=1000&page_token={}", true),
    COSMETICS_OWNED(HttpMethod2.GET, "/cosmetics/owned?page_size=100"),
    COSMETICS_OWNED_PAGE(HttpMethod2.GET, "/cosmetics/owned?page_size=100&page_token={}"),
    COSMETICS_EQUIPPED(HttpMethod2.GET, "/cosmetics/equipped"),
    COSMETICS_SET_EQUIPPED(HttpMethod2.PUT, "/cosmetics/equipped"),
    GEO_SELF(HttpMethod2.GET, "/geo", true),
    PARTNER_SERVERS(HttpMethod2.GET, "/partner-data/servers?page_size=100", true),
    PARTNER_SERVERS_PAGE(HttpMethod2.GET, "/partner-data/servers?page_size=100&page_token={}", true),
    SERVER_DECORATIONS(HttpMethod2.GET, "/partner-data/serverlist-decorations?page_size=100", true),
    SERVER_DECORATIONS_PAGE(HttpMethod2.GET, "/partner-data/serverlist-decorations?page_size=100&page_token={}", true),
    MODPROFILE_CREATE(HttpMethod2.POST, "/modprofile"),
    MODPROFILE_GET(HttpMethod2.GET, "/modprofile/{}"),
    HYPIXEL_STATS(HttpMethod2.GET, "/hypixel-stats/{}", true),
    SKIN(HttpMethod2.GET, "/skin/{}/{}", true),
    PROFILING_CONFIG(HttpMethod2.GET, "/profiling/config"),
    PROFILING_ELIGIBILITY(HttpMethod2.POST, "/profiling/eligibility"),
    PROFILING_UPLOAD_URL(HttpMethod2.POST, "/profiling/sessions/{}/upload-url"),
    PROFILING_COMPLETE(HttpMethod2.POST, "/profiling/sessions/{}/complete"),
    PROFILING_FAIL(HttpMethod2.POST, "/profiling/sessions/{}/fail"),
    TRUSTED_SERVERS_AUTHORIZE_CONTENT(HttpMethod2.POST, "/trusted-servers/authorize-content"),
    ATERNOS_AUTO_START(HttpMethod2.POST, "/aternos/auto-start"),
    PROFILE_BY_ID(HttpMethod2.GET, "/profile/by-id/{}"),
    PROFILE_BULK(HttpMethod2.POST, "/profile/bulk"),
    PROFILE_BY_IDS(HttpMethod2.POST, "/profile/by-ids"),
    PROFILE_SEARCH(HttpMethod2.GET, "/profile/search?query={}&page.pageSize={}"),
    PRESENCE_GET(HttpMethod2.GET, "/presence/{}"),
    FRIENDS(HttpMethod2.GET, "/friends?page_size=100"),
    FRIENDS_PAGE(HttpMethod2.GET, "/friends?page_size=100&page_token={}"),
    FRIEND_REMOVE(HttpMethod2.DELETE, "/friends/{}"),
    FRIEND_REQUESTS(HttpMethod2.GET, "/friends/requests?page_size=100&direction={}"),
    FRIEND_REQUESTS_PAGE(HttpMethod2.GET, "/friends/requests?page_size=100&direction={}&page_token={}"),
    FRIEND_REQUEST_SEND(HttpMethod2.POST, "/friends/requests"),
    FRIEND_REQUEST_RESPOND(HttpMethod2.POST, "/friends/requests/{}/respond"),
    FRIEND_REQUEST_CANCEL(HttpMethod2.DELETE, "/friends/requests/{}"),
    BLOCKS(HttpMethod2.GET, "/blocks?page_size=100"),
    BLOCKS_PAGE(HttpMethod2.GET, "/blocks?page_size=100&page_token={}"),
    BLOCK(HttpMethod2.POST, "/blocks/{}"),
    UNBLOCK(HttpMethod2.DELETE, "/blocks/{}"),
    CONVERSATIONS(HttpMethod2.GET, "/conversations?page_size=100"),
    CONVERSATIONS_PAGE(HttpMethod2.GET, "/conversations?page_size=100&page_token={}"),
    /**
     * Unlike most listings, the page size here is a placeholder, so get needs the conversation id
     * and the size, plus the token for the _PAGE variant.
     */
    CONVERSATION_MESSAGES(HttpMethod2.GET, "/conversations/{}/messages?page_size={}"),
    CONVERSATION_MESSAGES_PAGE(HttpMethod2.GET, "/conversations/{}/messages?page_size={}&page_token={}"),
    CONVERSATION_SEND(HttpMethod2.POST, "/conversations/{}/messages"),
    CONVERSATION_OPEN_DM(HttpMethod2.POST, "/conversations/dm"),
    CONVERSATION_CREATE_GROUP(HttpMethod2.POST, "/conversations/group"),
    CONVERSATION_CLOSED(HttpMethod2.PUT, "/conversations/{}/closed"),
    CONVERSATION_TYPING(HttpMethod2.POST, "/conversations/{}/typing"),
    CONVERSATION_LEAVE(HttpMethod2.DELETE, "/conversations/{}/members/me"),
    CONVERSATION_ADD_MEMBERS(HttpMethod2.POST, "/conversations/{}/members"),
    PARTNER_ZONES(HttpMethod2.GET, "/partner-data/zones?page_size=100", true),
    PARTNER_ZONE_SERVERS(HttpMethod2.GET, "/partner-data/servers?page_size=100&zone={}", true),
    PARTNER_ZONE_SERVERS_PAGE(HttpMethod2.GET, "/partner-data/servers?page_size=100&zone={}&page_token={}", true),
    STREAK(HttpMethod2.GET, "/gameplay/me/streak"),
    STREAK_CLAIM(HttpMethod2.POST, "/gameplay/me/streak/claim"),
    DISCORD_ME(HttpMethod2.GET, "/discord/me"),
    DISCORD_OAUTH_URL(HttpMethod2.GET, "/discord/oauth/url"),
    DISCORD_LINK_INITIATE(HttpMethod2.POST, "/discord/link/initiate"),
    DISCORD_UNLINK(HttpMethod2.POST, "/discord/me/unlink"),
    MCPVP_DISCORD_ME(HttpMethod2.GET, "/mcpvp/discord/me"),
    MCPVP_DISCORD_OAUTH_URL(HttpMethod2.GET, "/mcpvp/discord/oauth/url"),
    MCPVP_DISCORD_UNLINK(HttpMethod2.POST, "/mcpvp/discord/me/unlink"),
    COMMUNITY_NEWS_LATEST(HttpMethod2.GET, "/community/news/latest?limit={}"),
    STORE_COLLECTION(HttpMethod2.GET, "/commerce/store/collection"),
    STORE_COLLECTION_NEXT(HttpMethod2.GET, "/commerce/store/collection/next");

    /**
     * Read once when the enum class initializes, from the WISH_API_URL debug setting with a local
     * default, so changing the setting afterwards does not affect any URL built later. Endpoints
     * begin with a slash and are appended directly, so a base ending in a slash would produce a
     * double slash.
     */
    private static final String BASE = DebugConfig.getString("WISH_API_URL", "http://127.0.0.1:3001/api/v2");

    @NotNull
    private final HttpMethod2 method;

    @NotNull
    private final String endpoint;

    /**
     * Exposed through isPublicAuth; nothing in this enum reads it otherwise.
     */
    private final boolean publicAuth;

    ApiEndpoint(@NotNull HttpMethod2 method, @NotNull String endpoint) {
        this(method, endpoint, false);
    }

    ApiEndpoint(@NotNull HttpMethod2 method, @NotNull String endpoint, boolean publicAuth) {
        this.method = method;
        this.endpoint = endpoint;
        this.publicAuth = publicAuth;
    }

    /**
     * Each argument replaces the first remaining {} in turn: MINECRAFT_HAS_JOINED.get("Steve",
     * "abc") gives the base plus "/minecraft/has-joined/Steve?token=abc". Arguments beyond the
     * placeholder count find nothing to replace and are dropped, and values are inserted without
     * URL encoding.
     */
    public URL get(String... variables) throws MalformedURLException {
        String endpoint = this.endpoint;

        for (String variable : variables) {
            // The regex escapes only the opening brace; quoteReplacement keeps "$" and "\" in a
            // value literal instead of treating them as group references, so "a$1" is inserted as
            // written.
            endpoint = endpoint.replaceFirst("\\{}", Matcher.quoteReplacement(variable));
        }

        // Too few arguments leave a placeholder, e.g. SKIN.get("x") still holds one {}, and fail
        // here before any URL is built.
        if (endpoint.contains("{}")) throw new IllegalArgumentException("not all variables required were delivered");

        // new URL throws MalformedURLException if the combined string has no known protocol, such
        // as when the configured base lacks a scheme.
        return new URL(BASE + endpoint);
    }

    @NotNull
    public static String getBaseUrl() {
        return BASE;
    }

    public @NotNull HttpMethod2 getMethod() {
        return method;
    }

    public boolean isPublicAuth() {
        return publicAuth;
    }
}
