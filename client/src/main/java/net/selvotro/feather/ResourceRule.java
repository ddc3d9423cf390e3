/*
 * Pairs an HTTP method and a path pattern with a PacketHandler. The path is compiled into a
 * UrlMatcher once in the constructor. matches, getVariables and getAliases delegate to that
 * matcher; the last two return its path parameters and its query parameters.
 */
package net.selvotro.feather;

import java.util.Map;

public class ResourceRule {
    private final HttpMethod source;
    private final String path;
    private final PacketHandler kind;
    private final UrlMatcher matcher;

    public ResourceRule(HttpMethod source, String path, PacketHandler kind) {
        this.source = source;
        this.path = path;
        this.kind = kind;
        this.matcher = new UrlMatcher(path);
    }

    public HttpMethod getSource() {
        return source;
    }

    public String getPath() {
        return path;
    }

    public PacketHandler getKind() {
        return kind;
    }

    public UrlMatcher getMatcher() {
        return matcher;
    }

    public boolean matches(String url) {
        return matcher.matches(url);
    }

    public Map<String, String> getVariables() {
        return matcher.getPathParams();
    }

    public Map<String, String> getAliases() {
        return matcher.getQueryParams();
    }
}
