/*
 * Closeable data source that exposes its content as a stream or a byte channel, along with a
 * content type and a length, and accepts new data, a new stream or a skip count.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.Nullable;

public interface StreamSource extends Closeable {

    @Nullable
    ContentType getContentType();

    @Nullable
    InputStream getStream();

    @Nullable
    ReadableByteChannel getChannel();

    int getLength();

    void setContentType(ContentType contentType);

    void setData(byte[] data);

    void setStream(InputStream tileStream);

    void skip(int bytesToSkip);
}
