/*
 * Classifies URL strings and maps known host and path combinations onto FRONTEND_API_URL or the
 * base URL from ApiEndpoint. Every parse goes through parseUri, which turns syntax errors into
 * null. Malformed input therefore yields false or null rather than an exception.
 */
package net.selvotro.feather;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FrontendUrls {

    static final String FRONTEND_API_HOST = "frontend-api";
    public static final String FRONTEND_API_URL = "https://" + FRONTEND_API_HOST;

    /**
     * Throwing here keeps the class uninstantiable, even through reflection.
     */
    private FrontendUrls() {
        throw new AssertionError();
    }

    /**
     * A plain prefix comparison on the raw string, with no URI parsing.
     */
    static boolean isFrontendApi(@NotNull String url) {
        return url.startsWith(FRONTEND_API_URL);
    }

    static boolean isTrustedAssetUrl(@NotNull String uri) {
        URI parsed = parseUri(uri);
        if (parsed == null) return false;
        String scheme = parsed.getScheme();
        String host = parsed.getHost();
        String path = parsed.getRawPath();
        // Requires https and a parsed host and path. Hosts compare case-insensitively, while path
        // prefixes compare case-sensitively against the still-encoded raw path. Two of the hosts
        // accept any path.
        if (scheme == null || host == null || path == null || !"https".equalsIgnoreCase(scheme)) return false;
        return ("assets.vendor.example".equalsIgnoreCase(host) && path.startsWith("/assets/"))
                || "cdn.paynow.gg".equalsIgnoreCase(host)
                || "checkout.paynow.gg".equalsIgnoreCase(host)
                || ("headless.vendor.example".equalsIgnoreCase(host) && path.startsWith("/uploads/"));
    }

    @NotNull
    static String getPath(@NotNull URI uri) {
        // Returns the decoded path, unlike the getRawPath calls elsewhere in this class.
        return uri.getPath();
    }

    static boolean isLocalSocketUrl(@NotNull String uri) {
        URI parsed = parseUri(uri);
        if (parsed == null) return false;
        String scheme = parsed.getScheme();
        String host = parsed.getHost();
        return scheme != null
                && host != null
                && ("ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme))
                && ("127.0.0.1".equalsIgnoreCase(host) && parsed.getPort() == 3001);
    }

    @Nullable
    static String rewriteUrl(@NotNull String url) {
        URI uri = parseUri(url);
        if (uri == null || uri.getHost() == null) return null;

        String host = uri.getHost().toLowerCase(Locale.ROOT);
        String path = uri.getRawPath();
        if (path == null || path.isEmpty()) path = "/";

        String baseUrl = FRONTEND_API_URL;
        String newPath = null;

        if ("api.vendor.example".equals(host) || "misc-api.vendor.example".equals(host)) {
            // Example: path /v1/users with raw query a=1 becomes FRONTEND_API_URL + "/users?a=1".
            newPath = rewritePath(path, "/v1");
        } else if (("127.0.0.1".equals(host) || "misc-127.0.0.1".equals(host)) && uri.getPort() == 3001) {
            newPath = rewritePath(path, "/v2");
        } else if ("headless.vendor.example".equals(host)) {
            // On this host only /api paths are mapped; any other path falls through to null.
            if (path.equals("/api") || path.startsWith("/api/")) {
                newPath = rewritePath(path, "/api");
            }
        } else if ("client-fe.vendor.example".equals(host) && "/cosmetics.json".equals(path)) {
            newPath = "/cosmetics/config";
        } else if ("electron-launcher.vendor.example".equals(host)) {
            if ("/partner-server-meta.json".equals(path)) {
                newPath = "/partner/metadata";
            } else if ("/launch-background.json".equals(path)) {
                newPath = "/minecraft/launch-background";
            } else if (path.startsWith("/languages2/")) {
                // Example: /languages2/en.json becomes /languages/en.json.
                newPath = "/languages/" + path.substring("/languages2/".length());
            }
        } else if ("partner-events.vendor.example".equals(host) && "/events".equals(path)) {
            newPath = "/partner/events";
        } else if ("skins.vendor.example".equals(host)) {
            // This rule alone switches the base URL, and it keeps the whole original path after
            // the /skin prefix.
            baseUrl = ApiEndpoint.getBaseUrl();
            newPath = "/skin" + path;
        }

        if (newPath == null) return null;

        String rawQuery = uri.getRawQuery();
        // The raw query is kept as encoded, and any fragment is dropped.
        String query = rawQuery == null || rawQuery.isEmpty() ? "" : "?" + rawQuery;
        return baseUrl + newPath + query;
    }

    @NotNull
    private static String rewritePath(@NotNull String path, @NotNull String oldPrefix) {
        // Strips the prefix only at a segment boundary: "/v1" gives "/", "/v1/x" gives "/x", and
        // "/v10/x" is returned unchanged.
        if (path.equals(oldPrefix)) {
            return "/";
        }
        if (path.startsWith(oldPrefix + "/")) {
            return path.substring(oldPrefix.length());
        }
        return path;
    }

    @Nullable
    private static URI parseUri(@NotNull String value) {
        try {
            return new URI(value);
        } catch (URISyntaxException exception) {
            return null;
        }
    }

}
