/*
 * Four HTTP method constants with a reverse lookup from their text. The static block maps each
 * constant's text to the constant in an unmodifiable map, and fromString reads from it.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum HttpMethod {

    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    OPTIONS("OPTIONS");

    private static final Map<String, HttpMethod> BY_TEXT;
    private final String text;

    HttpMethod(String text) {
        this.text = text;
    }

    /**
     * Exact, case-sensitive lookup: "GET" gives GET, while "get", an unlisted method or null gives
     * null.
     */
    public static HttpMethod fromString(String method) {
        return BY_TEXT.get(method);
    }

    static {
        Set<HttpMethod> values = EnumSet.allOf(HttpMethod.class);
        Map<String, HttpMethod> byText = new HashMap<>(values.size());

        for (HttpMethod method : values) {
            byText.put(method.text, method);
        }

        BY_TEXT = Collections.unmodifiableMap(byText);
    }
}
