package net.selvotro.feather;

/**
 * One registered endpoint of {@link EndpointRegistry} (filed there under its HTTP method): its
 * path template, matched by {@link UrlPattern}, which keeps the params of the last match, and its
 * handler.
 */
public class Route extends UrlPattern {
    private final EventHandler handler;

    public Route(HttpMethod2 method, String path, EventHandler handler) {
        super(path);
        this.handler = handler;
    }

    public EventHandler getHandler() {
        return this.handler;
    }
}
