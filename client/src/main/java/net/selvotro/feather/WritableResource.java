/*
 * Defines a destination that can open an OutputStream and be closed, with writing helpers layered
 * on openStream. consume and use open one stream, run a callback and then quietly close the
 * resource, so each write is one open-and-close cycle. JSON and string writes reduce to
 * writeBytes, and transferFrom copies a whole InputStream and closes it. I/O errors are rethrown
 * as ResourceException.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.apache.commons.io.IOUtils;

public interface WritableResource extends Closeable {
    @NotNull
    OutputStream openStream();

    @NotNull
    default BufferedWritableResource buffered() {
        return new BufferedWritableResource(this);
    }

    default void writeJson(@NotNull Object serializable) {
        this.writeJson(GsonProvider.getGson(), serializable);
    }

    default void writeJson(@NotNull Gson gson, @NotNull Object serializable) {
        this.writeString(gson.toJson(serializable));
    }

    default void writeString(@NotNull String string) {
        // getBytes uses the platform default charset, which matches the default-charset reader in
        // ReadableResource.readLines.
        this.writeBytes(string.getBytes());
    }

    default void writeBytes(byte[] bytes) {
        this.consume(stream -> {
            try {
                stream.write(bytes);
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        });
    }

    default void transferFrom(@NotNull InputStream stream) {
        // try-with-resources closes the input even when the copy fails, and a failure while
        // closing also becomes a ResourceException.
        try (InputStream in = stream) {
            this.consume(out -> {
                try {
                    //Use at least 8kb.
                    int bufferSize = in.available();

                    // available() is only an estimate, so the buffer is at least 8192 bytes and
                    // larger when more is reported; 20000 available bytes give a 20000-byte
                    // buffer.
                    if (bufferSize < 8192) {
                        bufferSize = 8192;
                    }

                    byte[] bytes = new byte[bufferSize];
                    int read;

                    // read returns -1 at end of stream, which ends the loop; a read of 0 writes
                    // nothing and reads again.
                    while ((read = in.read(bytes, 0, bufferSize)) >= 0) {
                        out.write(bytes, 0, read);
                    }
                } catch (IOException e) {
                    throw new ResourceException(e);
                }
            });
        } catch (IOException dummy) {
            throw new ResourceException(dummy);
        }
    }

    /**
     * Closes the resource rather than the stream, and close failures are swallowed.
     */
    default <T> T use(@NotNull Function<OutputStream, T> function) {
        try {
            return function.apply(this.openStream());
        } finally {
            IOUtils.closeQuietly(this);
        }
    }

    default void consume(@NotNull Consumer<OutputStream> consumer) {
        try {
            consumer.accept(this.openStream());
        } finally {
            IOUtils.closeQuietly(this);
        }
    }
}
