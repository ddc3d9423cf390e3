package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.apache.commons.io.IOUtils;

/**
 * The body of an HTTP GET to the URL, read through {@link ReadableResource}.
 */
public class RemoteStream implements ReadableResource {
    @NotNull
    private final URL url;
    @Nullable
    private HttpURLConnection connection;
    @Nullable
    private InputStream stream;
    private long contentLength = -1;

    public RemoteStream(@NotNull URL url) {
        this.url = url;
    }

    @NotNull
    public InputStream openStream() {
        try {
            this.connection = (HttpURLConnection) this.url.openConnection();
            this.connection.setRequestMethod("GET");
            this.connection.setReadTimeout(30000);
            this.connection.setConnectTimeout(30000);
            this.contentLength = this.connection.getContentLengthLong();
            this.stream = this.connection.getInputStream();
            return this.stream;
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * The length the server announced when the stream was opened, or -1 if unknown or not opened.
     */
    public long getContentLength() {
        return this.contentLength;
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
