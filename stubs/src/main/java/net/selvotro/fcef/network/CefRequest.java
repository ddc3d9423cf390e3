// Stand-in for the browser binding's net.selvotro.fcef.network.CefRequest: a request the page makes (address,
// method, headers, body).
package net.selvotro.fcef.network;

import java.nio.ByteBuffer;
import java.util.Map;

public class CefRequest {
    private String url;
    private final String method;
    private final Map<String, String> headerMap;
    private final ByteBuffer postBytes;

    public CefRequest(String url, String method, Map<String, String> headerMap, ByteBuffer postBytes) {
        this.url = url;
        this.method = method;
        this.headerMap = Map.copyOf(headerMap);
        this.postBytes = postBytes;
    }

    public String getURL() {
        return this.url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getMethod() {
        return this.method;
    }

    public Map<String, String> getHeaderMap() {
        return this.headerMap;
    }

    /** Null when the request has no body. */
    public ByteBuffer getPostBytes() {
        return this.postBytes;
    }
}
