/*
 * Holds one input source at a time, exposed both as an InputStream and as a ReadableByteChannel
 * that wraps that same stream, together with a content type and a buffer size that starts at 200.
 * setData wraps a byte array in a stream, and setStream closes and drops the previous stream and
 * channel before taking the new one.
 */
package net.selvotro.feather;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StreamHolder implements StreamSource {
    @Nullable private ContentType source;
    private int bufferSize = 200; // default size
    private InputStream inputStream;
    private ReadableByteChannel channel;
    @Nullable
    @Override
    public ContentType getSource() {
        return this.source;
    }

    @Nullable
    @Override
    public InputStream getStream() {
        return this.inputStream;
    }

    @Nullable
    @Override
    public ReadableByteChannel getChannel() {
        return this.channel;
    }

    @Override
    public int getBufferSize() {
        return this.bufferSize;
    }

    @Override
    public void setSource(@Nullable ContentType source) {
        this.source = source;
    }

    @Override
    public void setData(byte @NotNull [] data) {
        setStream(new ByteArrayInputStream(data));
    }

    @Override
    public void setStream(InputStream stream) {
        close();
        // A null stream leaves both getters returning null after the close.
        if(stream != null) {
            this.inputStream = stream;
            this.channel = Channels.newChannel(this.inputStream);
        }
    }

    @Override
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }


    @Override
    public void close() {
        // The channel is closed before the stream it wraps, and closeQuietly swallows
        // IOExceptions, so close does not throw them.
        if(this.channel != null) {
            IOUtils.closeQuietly(channel);
            this.channel = null;
        }

        if(this.inputStream != null) {
            IOUtils.closeQuietly(this.inputStream);
            this.inputStream = null;
        }
    }
}
