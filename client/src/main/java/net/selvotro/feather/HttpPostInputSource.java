/*
 * Sends a fixed byte body in an HTTP POST labelled as JSON and exposes the response body as a
 * stream. The request is built and sent on the first openStream, and the same response stream is
 * returned until close. The body array is stored as given, so changes made to it before openStream
 * are what gets sent.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input source for getting data from a remote resource
 */
public class HttpPostInputSource implements StreamSource {

    @NotNull private final URL url;
    private final byte @NotNull [] body;

    @Nullable private HttpURLConnection connection;
    @Nullable private InputStream inputStream;
    @Nullable private OutputStream outputStream;
    @NotNull private String userAgent;

    public HttpPostInputSource(@NotNull URL url, byte @NotNull [] body) {
        this.url = url;
        this.body = body;
        this.userAgent = "Example Client/1.0.0";
    }

    /**
     * Only takes effect if called before openStream. Returns this so calls can be chained.
     */
    public HttpPostInputSource setUserAgent(@NotNull String userAgent) {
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

            connection.setRequestMethod("POST");
            // doOutput must be true before getOutputStream can be used to send the body.
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Content-Type", "application/json");
            // Timeouts are in milliseconds, 30 seconds each.
            connection.setReadTimeout(30000);
            connection.setConnectTimeout(30000);

            // Every request setting has to be made before this call, because HttpURLConnection
            // rejects changes once connected.
            connection.connect();

            // Try-with-resources closes the request stream after the write, which completes the
            // body before the response is read. The field keeps a reference to this stream for
            // close.
            try (OutputStream outputStream = connection.getOutputStream()) {
                this.outputStream = outputStream;

                outputStream.write(body);
                outputStream.flush();
            }

            // An error status makes getInputStream throw, and the IOException is rethrown wrapped
            // in WrappedIoException.
            inputStream = connection.getInputStream();

            return inputStream;
        } catch (IOException ioException) {
            throw new WrappedIoException(ioException);
        }
    }

    @Override
    public void close() {
        // Disconnects first, then closes the streams and clears them so the next openStream sends
        // again.
        if (connection != null) {
            connection.disconnect();
        }

        StreamUtils.closeQuietly(inputStream);
        StreamUtils.closeQuietly(outputStream);

        inputStream = null;
        outputStream = null;
    }
}
