/*
 * Holds a response body as an InputStream plus a ReadableByteChannel over that same stream,
 * together with a content type and a status code. Writing a body first closes any previous one,
 * and a null stream leaves both cleared. close nulls both, so a second call does nothing.
 */
package net.selvotro.feather;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChannelStream
implements BodyStream {
    @Nullable
    private ContentType listener;
    /**
     * The status code is 200 until setStatusCode sets another value.
     */
    private int statusCode = 200;
    private InputStream stream;
    private ReadableByteChannel channel;

    @Override
    @Nullable
    public ContentType getHeader() {
        return this.listener;
    }

    @Override
    @Nullable
    public InputStream getInputStream() {
        return this.stream;
    }

    @Override
    @Nullable
    public ReadableByteChannel getChannel() {
        return this.channel;
    }

    @Override
    public int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public void setHeader(@Nullable ContentType listener) {
        this.listener = listener;
    }

    @Override
    public void writeBytes(byte @NotNull [] data) {
        // ByteArrayInputStream reads the given array without copying it, so later changes to data
        // show up in the body.
        this.writeStream(new ByteArrayInputStream(data));
    }

    @Override
    public void writeStream(InputStream stream) {
        this.close();
        if (stream != null) {
            this.stream = stream;
            // The channel reads from the same stream, so reading through either one consumes bytes
            // the other will not see.
            this.channel = Channels.newChannel(this.stream);
        }
    }

    @Override
    public void setStatusCode(int statusCode) {
        // This only stores the value that getStatusCode reports.
        this.statusCode = statusCode;
    }

    @Override
    public void close() {
        if (this.channel != null) {
            // closeQuietly swallows the IOException, so a failed close on either object does not
            // escape.
            IOUtils.closeQuietly(this.channel);
            this.channel = null;
        }
        if (this.stream != null) {
            IOUtils.closeQuietly(this.stream);
            this.stream = null;
        }
    }
}
