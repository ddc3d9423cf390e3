/*
 * Closeable contract for a message body with a content-type header and status code. It reads as a
 * stream or channel and writes from bytes or another stream; three getters may return null.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.Nullable;

public interface BodyStream
        extends Closeable {
    @Nullable
    ContentType getHeader();

    @Nullable
    InputStream getInputStream();

    @Nullable
    ReadableByteChannel getChannel();

    int getStatusCode();

    void setHeader(ContentType header);

    void writeBytes(byte[] bytes);

    void writeStream(InputStream stream);

    void setStatusCode(int statusCode);
}
