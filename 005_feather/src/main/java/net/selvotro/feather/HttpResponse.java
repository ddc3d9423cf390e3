/*
 * Holds one response's data, namely endpoint profile, path, optional raw body, header, cookie and
 * query maps, and an optional error listener, and exposes it through Response. The maps are stored
 * as passed, so changes the caller makes later show through the getters. Only the body text is
 * derived, decoded lazily and cached.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpResponse implements Response {

    @NotNull
    private final Profile endpoint;
    @NotNull
    private final String path;
    @Nullable
    private final ByteBuffer body;
    /**
     * Cache for getBodyText; stays null until first requested and remains null when there is no
     * body.
     */
    @Nullable
    private String bodyText;
    @NotNull
    private final Map<String, String> headers;
    @NotNull
    private final Map<String, String> cookies;
    @NotNull
    private final Map<String, String> queryParams;
    @Nullable
    private final ImageListener error;

    public HttpResponse(
        @NotNull Profile endpoint,
        @NotNull String path,
        @Nullable ByteBuffer body,
        @NotNull Map<String, String> headers,
        @NotNull Map<String, String> cookies,
        @NotNull Map<String, String> queryParams,
        @Nullable ImageListener error
    ) {
        this.endpoint = endpoint;
        this.path = path;
        this.body = body;
        this.headers = headers;
        this.cookies = cookies;
        this.queryParams = queryParams;
        this.error = error;
    }

    @Override
    public Profile getEndpoint() {
        return endpoint;
    }

    @Override
    public ImageListener getError() {
        return error;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * True for any non-null buffer, even one with no remaining bytes.
     */
    @Override
    public boolean hasBody() {
        return body != null;
    }

    @Override
    @Nullable
    public ByteBuffer getBody() {
        return this.body;
    }

    @Override
    @Nullable
    public String getBodyText() {
        // Charset.decode reads from the buffer's position to its limit and moves the position to
        // the limit, so a buffer later taken from getBody has no remaining bytes unless rewound.
        // The cache ensures decoding happens only once. Malformed UTF-8 is replaced rather than
        // rejected.
        if (this.bodyText == null && this.body != null) {
            this.bodyText
                = StandardCharsets.UTF_8.decode(this.body).toString();

        }

        return this.bodyText;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public String getHeader(String key) {
        // Returns null when the key is absent; whether matching ignores case depends on the map
        // that was passed in.
        return this.headers.get(key);
    }

    @Override
    public Map<String, String> getCookies() {
        return this.cookies;
    }

    @Override
    public String getCookie(String key) {
        return this.cookies.get(key);
    }

    @Override
    public Map<String, String> getQueryParams() {
        return this.queryParams;
    }

    @Override
    public String getQueryParam(String key) {
        return this.queryParams.get(key);
    }
}
