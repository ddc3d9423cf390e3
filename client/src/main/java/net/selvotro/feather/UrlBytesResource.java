package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.apache.commons.io.IOUtils;

/**
 * Posts the bytes to the URL as JSON and reads the response body through
 * {@link ReadableResource}.
 */
public class UrlBytesResource implements ReadableResource {
    @NotNull
    private final URL url;
    private final byte @NotNull [] body;
    @Nullable
    private HttpURLConnection connection;
    @Nullable
    private InputStream stream;

    public UrlBytesResource(@NotNull URL url, byte @NotNull [] body) {
        this.url = url;
        this.body = body;
    }

    @NotNull
    public InputStream openStream() {
        try {
            this.connection = (HttpURLConnection) this.url.openConnection();
            this.connection.setRequestMethod("POST");
            this.connection.setDoOutput(true);
            this.connection.setRequestProperty("Content-Type", "application/json");
            this.connection.setReadTimeout(30000);
            this.connection.setConnectTimeout(30000);
            try (OutputStream output = this.connection.getOutputStream()) {
                output.write(this.body);
            }
            this.stream = this.connection.getInputStream();
            return this.stream;
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    public void close() {
        IOUtils.closeQuietly(this.stream);
        this.stream = null;
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
    }
}
