/*
 * Holds one response: its content type, a status code and a body kept as an input stream plus a
 * channel that reads from that same stream. Loading a body closes the previous one first, and
 * close releases both and resets them to null.
 */
package net.selvotro.feather;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResponseBuffer implements Resource {
    @Nullable private ContentType contentType;
    /**
     * Reported by getStatusCode and changed by setStatusCode; it is 200 until set.
     */
    private int statusCode = 200;

    private InputStream inputStream;
    private ReadableByteChannel channel;

    @Override
    @Nullable
    public ContentType getTexture()
    {
        return this.contentType;
    }

    @Override
    @Nullable
    public InputStream openStream() { return this.inputStream; }

    /**
     * The channel wraps the stream returned by openStream, so reading from either one advances
     * both.
     */
    @Override
    @Nullable
    public ReadableByteChannel openChannel() { return this.channel; }

    @Override public int getStatusCode() { return this.statusCode; }
    @Override public void loadFrom(@Nullable ContentType contentType) { this.contentType = contentType; }
    @Override public void loadBytes(byte@NotNull[] body) { loadStream(new ByteArrayInputStream(body)); }
    /**
     * Closes any earlier body before storing the new one; a null stream leaves both fields null,
     * so openStream and openChannel then return null.
     */
    @Override public void loadStream(java.io.InputStream inputStream) { close(); if (inputStream != null) { this.inputStream = inputStream; this.channel = Channels.newChannel(this.inputStream); } }
    @Override public void setStatusCode(int statusCode) { this.statusCode = statusCode;}

    @Override
    public void close() {
        if(channel !=null) {
            IOUtils.closeQuietly(channel);
            channel = null;
        }
        if(inputStream !=null) {
            IOUtils.closeQuietly(inputStream);
            inputStream = null;
        }
    }
}
