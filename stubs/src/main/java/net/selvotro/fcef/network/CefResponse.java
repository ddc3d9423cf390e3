// Stand-in for the browser binding's net.selvotro.fcef.network.CefResponse: the status, MIME type and headers a
// resource handler answers with.
package net.selvotro.fcef.network;

import java.util.Map;

public class CefResponse {
    private int status;
    private String statusText;
    private String mimeType;
    private Map<String, String> headers = Map.of();

    public void set(int status, String statusText, String mimeType, Map<String, String> headers) {
        this.status = status;
        this.statusText = statusText;
        this.mimeType = mimeType;
        this.headers = headers == null ? Map.of() : Map.copyOf(headers);
    }

    public int getStatus() {
        return this.status;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }
}
