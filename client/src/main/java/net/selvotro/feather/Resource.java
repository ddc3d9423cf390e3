/*
 * Declares a closeable resource that can be filled from a ContentType, a byte array or an
 * InputStream, read back as a stream or channel, and that carries an integer status code.
 */
package net.selvotro.feather;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.Nullable;

public interface Resource extends Closeable {

    @Nullable ContentType getTexture();

    @Nullable InputStream openStream();

    @Nullable ReadableByteChannel openChannel();

    int getStatusCode();

    void loadFrom(ContentType provider);

    void loadBytes(byte[] bytes);

    void loadStream(InputStream stream);

    void setStatusCode(int statusCode);
}
