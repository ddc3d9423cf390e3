/*
 * Sends a fixed byte body as a JSON POST and exposes the server's reply as a stream. openStream
 * opens the connection, writes the body and caches the reply stream, so repeat calls return it
 * without posting again. close disconnects, closes both streams and clears them, so a later
 * openStream posts again.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PostRequest implements StreamSource {
    @NotNull
    private final URL url;
    private final byte @NotNull [] body;

    @Nullable
    private HttpURLConnection connection;
    @Nullable
    private InputStream response;
    @Nullable
    private OutputStream requestStream;

    @NotNull
    private String userAgent;

    public PostRequest(@NotNull URL url, byte @NotNull [] body) {
        this.url = url;
        this.body = body;
        this.userAgent = "WishClient/1.0.0";
    }

    public PostRequest setUserAgent(@NotNull String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public @NotNull InputStream openStream() throws FeatherException2 {
        // Returns the cached reply stream, so the body is sent at most once per open and close
        // cycle.
        if (response != null) return response;

        try {
            connection = (HttpURLConnection) this.url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            connection.setRequestProperty("User-Agent", this.userAgent);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setReadTimeout(30 * 1000);
            connection.setConnectTimeout(30 * 1000);
            connection.connect();

            // The request stream is closed by try-with-resources before the reply is read; the
            // reference is kept in requestStream only for close.
            try (OutputStream outputStream = this.connection.getOutputStream()) {
                this.requestStream = outputStream;
                outputStream.write(body);
                outputStream.flush();
            }

            this.response = connection.getInputStream();
            return response;
        } catch (IOException e) {
            // Any IOException from connecting, writing or reading becomes a FeatherException2 with
            // the cause attached.
            throw new FeatherException2(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (connection != null) {
            this.connection.disconnect();
        }

        StreamUtils.closeQuietly(this.response);
        StreamUtils.closeQuietly(this.requestStream);
        response = null;
        requestStream = null;
    }

}
