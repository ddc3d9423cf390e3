/*
 * Matches URLs against a slash-separated pattern whose {name} segments capture values, and
 * collects query parameters. The constructor keeps the pattern's path. It seeds pathParams with an
 * empty value for each placeholder, and seeds queryParams with the pattern's own query pairs.
 * matches then writes captured segments and decoded query pairs into those same maps, which the
 * getters return directly. Values from earlier calls therefore remain unless a later call
 * overwrites them.
 */
package net.selvotro.feather;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UrlMatcher {

    private final String pattern;
    private final Map<String, String> pathParams = new HashMap<>();
    private final Map<String, String> queryParams = new HashMap<>();

    public UrlMatcher(String url) {
        this.pattern = url.split("\\?")[0];

        parse(url);
    }

    private void parse(String url) {
        String[] patternParts = url.split("\\?");
        String path = patternParts[0];
        String query = patternParts.length > 1 ? patternParts[1] : "";

        String[] pathParts = path.split("/");
        for (String pathPart : pathParts) {

            if (pathPart.startsWith("{") && pathPart.endsWith("}")) {
                String paramName = pathPart.substring(1, pathPart.length() - 1);
                pathParams.put(paramName, "");
            }
        }

        if (!query.isEmpty()) {
            String[] queryParts = query.split("&");
            for (String queryPart : queryParts) {
                String[] keyValue = queryPart.split("=", 2);
                if (keyValue.length > 1) {
                    queryParams.put(keyValue[0], keyValue[1]);
                } else {
                    queryParams.put(keyValue[0], "");
                }
            }
        }
    }

    public boolean matches(String url) {
        String[] urlParts = url.split("\\?");
        String path = urlParts[0];
        String query = urlParts.length > 1 ? urlParts[1] : "";

        String[] patternParts = pattern.split("/");
        String[] pathParts = path.split("/");

        // Java's split drops trailing empty strings, so "/a/b/" and "/a/b" both give ["", "a",
        // "b"] and count as the same length.
        if (patternParts.length != pathParts.length) {
            return false;
        }

        for (int i = 0; i < patternParts.length; i++) {
            String patternPart = patternParts[i];
            String pathPart = pathParts[i];

            if (patternPart.startsWith("{") && patternPart.endsWith("}")) {
                String paramName = patternPart.substring(1, patternPart.length() - 1);
                // A placeholder accepts any segment, including an empty one: pattern /users/{id}
                // with /users/42 stores id=42. Values can be stored before a later literal segment
                // fails the match.
                pathParams.put(paramName, pathPart);
            } else if (!patternPart.equals(pathPart)) {
                return false;
            }
        }

        if (!query.isEmpty()) {
            String[] queryParts = query.split("&");
            for (String queryPart : queryParts) {
                // The limit of 2 keeps any further "=" in the value, so "a=b=c" maps a to "b=c"; a
                // part without "=" maps to an empty string.
                String[] keyValue = queryPart.split("=", 2);
                String key = urlDecode(keyValue[0]);
                String value = keyValue.length > 1 ? urlDecode(keyValue[1]) : "";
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

    /**
     * URLDecoder turns "+" into a space and %XX sequences into UTF-8 characters.
     */
    private static String urlDecode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
