/*
 * Matches URLs against a path pattern in which segments written as "{name}" capture values. The
 * constructor records the pattern's parameter names and any query string, and each successful or
 * partial matches call writes captured path segments and decoded query values into two maps. The
 * maps are shared and never cleared, so values from earlier calls remain until overwritten.
 */
package net.selvotro.feather;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UrlMatcher {

    private final Map<String, String> pathParams = new HashMap<>();
    private final Map<String, String> queryParams = new HashMap<>();

    private final String pattern;

    public UrlMatcher(String url) {
        // Only the part before the first "?" becomes the pattern. Anything after a second "?" is
        // ignored, both here and in matches.
        this.pattern = url.split("\\?")[0];
        this.parse(url);
    }

    private void parse(String url) {
        String[] parts = url.split("\\?");
        String path = parts[0];
        String query = parts.length > 1 ? parts[1] : "";

        // Path parameters start with empty values. Query values from the pattern itself are stored
        // undecoded, unlike those stored by matches.
        for (String segment : path.split("/")) {
            if (segment.startsWith("{") && segment.endsWith("}")) {
                String key = segment.substring(1, segment.length() - 1);
                this.pathParams.put(key, "");
            }
        }

        // split with a limit of 2 keeps any later "=" inside the value, so "a=b=c" stores key "a"
        // with value "b=c".
        if (!query.isEmpty()) {
            for (String param : query.split("&")) {
                String[] keyValue = param.split("=", 2);
                if (keyValue.length > 1) {
                    this.queryParams.put(keyValue[0], keyValue[1]);
                } else {
                    this.queryParams.put(keyValue[0], "");
                }
            }
        }
    }

    public boolean matches(String url) {
        String[] parts = url.split("\\?");
        String path = parts[0];
        String query = parts.length > 1 ? parts[1] : "";

        String[] patternSegments = this.pattern.split("/");
        String[] urlSegments = path.split("/");

        // String.split drops trailing empty segments, so "/a/b/" and "/a/b" both give three
        // segments and are treated as the same path.
        if (patternSegments.length != urlSegments.length) {
            return false;
        }

        for (int i = 0; i < patternSegments.length; i++) {
            String patternSegment = patternSegments[i];
            String urlSegment = urlSegments[i];

            if (patternSegment.startsWith("{") && patternSegment.endsWith("}")) {
                String pathKey = patternSegment.substring(1, patternSegment.length() - 1);
                // Values are written while segments are compared, so a call that later fails on a
                // literal segment can still have overwritten some path parameters.
                this.pathParams.put(pathKey, urlSegment);
            } else if (!patternSegment.equals(urlSegment)) {
                return false;
            }
        }

        // Example: the pattern "/users/{id}" matched against "/users/42?tab=a%20b" sets id to "42"
        // and tab to "a b". Query parameters are not compared with the pattern, only recorded.
        if (!query.isEmpty()) {
            for (String param : query.split("&")) {
                String[] keyValue = param.split("=", 2);
                String key = decode(keyValue[0]);
                String value = keyValue.length > 1 ? decode(keyValue[1]) : "";
                this.queryParams.put(key, value);
            }
        }

        return true;
    }

    /**
     * Both getters return the live internal maps, so callers see later updates from matches and
     * can also modify them.
     */
    public Map<String, String> getPathParams() {
        return this.pathParams;
    }

    public Map<String, String> getQueryParams() {
        return this.queryParams;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
