/*
 * Matches paths against a template such as "/users/{id}?page=1" and exposes the captured path and
 * query parameters. The constructor keeps the template's path and stores its query pairs as
 * defaults. Each matches call resets the query map to those defaults, fills {name} segments from
 * the given path and overlays the given query pairs, decoded as UTF-8. The getters return the live
 * maps, so their contents reflect the latest matches call.
 */
package net.selvotro.feather;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UrlPattern {
    private final Map<String, String> pathParams = new HashMap<>();
    private final Map<String, String> queryParams = new HashMap<>();
    private final Map<String, String> defaultQueryParams;
    private final String pattern;

    public UrlPattern(String url) {
        // Only the text before the first '?' is the path template; anything after a second '?' is
        // ignored here and in parseUrl.
        this.pattern = url.split("\\?")[0];
        parseUrl(url);
        this.defaultQueryParams = new HashMap<>(queryParams);
    }

    private void parseUrl(String url) {
        String[] parts = url.split("\\?");
        String pathPart = parts[0];
        String queryPart = parts.length > 1 ? parts[1] : "";

        String[] pathSegments = pathPart.split("/");
        for (String segment : pathSegments) {
            if (segment.startsWith("{") && segment.endsWith("}")) {
                // The braces are stripped, so "{id}" registers "id" with an empty value until a
                // match fills it.
                String paramName = segment.substring(1, segment.length() - 1);
                pathParams.put(paramName, "");
            }
        }

        if (!queryPart.isEmpty()) {
            String[] queryPairs = queryPart.split("&");
            for (String pair : queryPairs) {
                // The limit of 2 keeps later '=' characters in the value, so "a=b=c" maps a to
                // "b=c". A key without '=' maps to "".
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length > 1) {
                    queryParams.put(keyValue[0], keyValue[1]);
                } else {
                    queryParams.put(keyValue[0], "");
                }
            }
        }
    }

    public boolean matches(String path) {
        String[] parts = path.split("\\?");
        String cleanPath = parts[0];
        String queryPart = parts.length > 1 ? parts[1] : "";

        queryParams.clear();
        // The reset happens before any check, so even a failed match leaves the query map holding
        // the defaults.
        queryParams.putAll(defaultQueryParams);

        String[] rawPathSegments = pattern.split("/");
        String[] givenPathSegments = cleanPath.split("/");

        // Segment counts must be equal. String.split drops trailing empty strings, so "/users/42/"
        // and "/users/42" split into the same segments.
        if (rawPathSegments.length != givenPathSegments.length) {
            return false;
        }

        for (int iii = 0; iii < rawPathSegments.length; iii++) {
            String rawSegment = rawPathSegments[iii];
            String givenSegment = givenPathSegments[iii];

            if (rawSegment.startsWith("{") && rawSegment.endsWith("}")) {
                String paramName = rawSegment.substring(1, rawSegment.length() - 1);
                // A placeholder accepts any text for its segment, so "/users/{id}" against
                // "/users/42" sets id to "42".
                pathParams.put(paramName, givenSegment);
            } else if (!rawSegment.equals(givenSegment)) {
                return false;
            }
        }

        if (!queryPart.isEmpty()) {
            String[] queryPairs = queryPart.split("&");
            for (String pair : queryPairs) {
                String[] keyValue = pair.split("=", 2);
                String key = decodeValue(keyValue[0]);
                String value = keyValue.length > 1 ? decodeValue(keyValue[1]) : "";
                // Given pairs replace defaults key by key after decoding. For example, "?page=3"
                // overrides page=1, and "q=a%20b" stores "a b".
                queryParams.put(key, value);
            }
        }

        return true;
    }

    public Map<String, String> getPathParams() {
        return pathParams;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    private static String decodeValue(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
