/*
 * Holds one image input stream together with a channel wrapping it, plus an optional listener and
 * a read buffer size that defaults to 200. Consumers read these through the ImageSource getters.
 * Setting new data or a new stream first closes whatever was held, so the stream and channel are
 * always replaced together.
 */
package net.selvotro.feather;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageStreamSource implements ImageSource {
    
    @Nullable
    private ImageListener listener;
    private int bufferSize = 200;
    private InputStream inputStream;
    private ReadableByteChannel channel;

    @Override
    @Nullable
    public ImageListener getListener() {
        return listener;
    }

    @Override
    @Nullable
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    @Nullable
    public ReadableByteChannel getChannel() {
        return channel;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public void setListener(@Nullable ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(byte @NotNull [] data) {
        this.setInputStream(new ByteArrayInputStream(data));
    }

    @Override
    public void setInputStream(InputStream inputStream) {
        // Closing first releases the previous stream even when the new one is null. A null
        // argument leaves both the stream and the channel null.
        this.close();
        
        if (inputStream != null) {
            this.inputStream = inputStream;
            this.channel = Channels.newChannel(this.inputStream);
        }
    }

    @Override
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public void close() {
        // The channel is closed before its underlying stream, with errors ignored. Nulling both
        // fields makes repeated close calls do nothing.
        if (this.channel != null) {
            IOUtils.closeQuietly(this.channel);
            this.channel = null;
        }
        if (this.inputStream != null) {
            IOUtils.closeQuietly(this.inputStream);
            this.inputStream = null;
        }
    }
}
