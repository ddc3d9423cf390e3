/*
 * Defines six HTTP request methods, each holding its exact text. A static text-to-constant table
 * is built once when the class loads, so fromString is a single map lookup.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps exact upper-case method text to constants. fromString returns null for unknown, lower-case
 * or null text.
 */
public enum HttpMethod2 {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    PATCH("PATCH"),
    DELETE("DELETE"),
    OPTIONS("OPTIONS");
    private static final Map<String, HttpMethod2> BY_TEXT ;
    static {
        final Set<HttpMethod2> handlerTypes = EnumSet.allOf(HttpMethod2.class);
        // The map is sized to the constant count and wrapped as unmodifiable, so BY_TEXT cannot
        // change after class initialization.
        final Map<String, HttpMethod2> byText = new HashMap<>(handlerTypes.size() );
        for (final HttpMethod2 handlerType : handlerTypes ) {
            byText.put( handlerType.text, handlerType );
        }
        BY_TEXT = Collections.unmodifiableMap(byText );
    }
    private final String text;

    HttpMethod2(final String text) {
        this.text = text;
    }

    /**
     * The exact text is also the key that fromString matches against.
     */
    public String getName() {
        return this.text;
    }

    /**
     * GET and OPTIONS requests carry no body.
     */
    public boolean permitsRequestBody() {
        return this != GET && this != OPTIONS;
    }

    public static HttpMethod2 fromString(final String text) {
        return BY_TEXT.get(text );
    }
}
