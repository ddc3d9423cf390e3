/*
 * Performs an HTTP GET with HttpURLConnection and exposes the response body as a stream. The
 * connection is opened on the first openStream, and the same stream is returned until close. close
 * shuts the stream and disconnects, so a later call sends a new request. The response length is
 * recorded when the request goes out.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input source for getting data from a remote resource
 */
public class HttpGetInputSource implements StreamSource {

    @NotNull
    private final URL url;

    @Nullable
    private HttpURLConnection connection;

    @Nullable
    private InputStream inputStream;

    @NotNull
    private String userAgent;

    private long contentLength;

    public HttpGetInputSource(@NotNull URL url) {
        this.url = url;
        this.userAgent = "Example Client/1.0.0";
    }

    /**
     * Only takes effect if called before openStream. Returns this so calls can be chained.
     */
    public HttpGetInputSource setUserAgent(@NotNull String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @NotNull
    @Override
    public InputStream openStream() {
        if (inputStream != null) {
            return inputStream;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setUseCaches(true);
            connection.setRequestProperty("User-Agent", userAgent);
            // Both timeouts are in milliseconds, so each is 30 seconds.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);
            connection.setDoOutput(true);

            // Reading a header connects and sends the request, so this is where the request
            // actually goes out; the value comes from Content-Length.
            contentLength = connection.getContentLengthLong();

            // For an error status such as 404, getInputStream throws, and the IOException is
            // rethrown wrapped in WrappedIoException.
            inputStream = connection.getInputStream();

            return inputStream;
        } catch (IOException ioException) {
            throw new WrappedIoException(ioException);
        }
    }

    @Override
    public void close() {
        StreamUtils.closeQuietly(inputStream);

        // Clearing the field makes the next openStream open a new connection instead of returning
        // the closed stream.
        inputStream = null;

        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * 0 before openStream, and -1 when the server sent no length.
     */
    public long getContentLength() {
        return contentLength;
    }

}
