/*
 * Lazily opens an HTTP GET to a fixed URL and hands out its response body as a stream, remembering
 * the length the server reported. openStream reuses the open stream until close releases it and
 * disconnects, after which the next call opens a new connection.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpUrlStream implements StreamSource {

    @NotNull
    private final URL url;
    @NotNull
    private String userAgent;
    @Nullable
    private HttpURLConnection connection;
    @Nullable
    private InputStream inputStream;
    private long contentLength;

    public HttpUrlStream(@NotNull URL url) {
        this.url = url;

        this.userAgent = "WishClient/1.0.0";
    }

    /**
     * Only affects connections opened afterward; returns this for chaining.
     */
    public HttpUrlStream setUserAgent(@NotNull String userAgent) {
        this.userAgent = userAgent;

        return this;
    }

    @Override
    @NotNull
    public InputStream openStream() throws FeatherException {
        if (inputStream != null) {
            return inputStream;
        }
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(true);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setDoOutput(true);

            // Reading the length connects implicitly; it is -1 when the server sends no length,
            // and getContentLength reads 0 before the first successful openStream.
            this.contentLength = connection.getContentLengthLong();

            this.inputStream = connection.getInputStream();

            return this.inputStream;
        } catch (IOException e) {
            // I/O failures, including timeouts, surface as FeatherException.
            throw new FeatherException(e);
        }
    }

    @Override
    public void close() throws IOException {
        StreamUtils.closeQuietly(this.inputStream);
        this.inputStream = null;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public long getContentLength() {
        return contentLength;
    }
}
