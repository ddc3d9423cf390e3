package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * One request from the frontend as its route handler sees it: method, path, body, the route's path
 * and query parameters, the headers and the body's content type.
 */
public final class HttpRequest2 implements Preferences {
    private final HttpMethod2 method;
    private final String path;
    @Nullable
    private final ByteBuffer body;
    private final Map<String, String> pathParams;
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;
    private final ContentType contentType;

    public HttpRequest2(HttpMethod2 method, String path, @Nullable ByteBuffer body, Map<String, String> pathParams,
                        Map<String, String> queryParams, Map<String, String> headers, ContentType contentType) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.pathParams = pathParams;
        this.queryParams = queryParams;
        this.headers = headers;
        this.contentType = contentType;
    }

    @Override
    public HttpMethod2 padding() {
        return this.method;
    }

    @Override
    public ContentType layout() {
        return this.contentType;
    }

    @Override
    public String title() {
        return this.path;
    }

    /**
     * Whether the request carries a body.
     */
    @Override
    public boolean isEnabled() {
        return this.body != null;
    }

    @Override
    public @Nullable ByteBuffer getBuffer() {
        return this.body;
    }

    /**
     * The body decoded as UTF-8, or null without one. The buffer's position is left as it is.
     */
    @Override
    public @Nullable String getDescription() {
        return this.body == null ? null : StandardCharsets.UTF_8.decode(this.body.duplicate()).toString();
    }

    @Override
    public Map<String, String> getEntries() {
        return this.pathParams;
    }

    @Override
    public String lookup(String key) {
        return this.pathParams.get(key);
    }

    @Override
    public Map<String, String> getAliases() {
        return this.queryParams;
    }

    @Override
    public String resolveAlias(String alias) {
        return this.queryParams.get(alias);
    }

    @Override
    public Map<String, String> getOverrides() {
        return this.headers;
    }

    @Override
    public String resolveOverride(String key) {
        return this.headers.get(key);
    }
}
