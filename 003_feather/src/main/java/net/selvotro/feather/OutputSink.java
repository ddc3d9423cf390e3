/*
 * Writes data to a destination whose stream comes from openStream, with the JSON and string
 * writers passing down to writeBytes, and copyFrom working alongside it. Both do their work inside
 * consumeStream, which opens one stream, hands it to the handler and then quietly closes the whole
 * sink in a finally block. Each write call is therefore one open-write-close cycle, and the sink
 * is closed even when the handler throws. IOExceptions inside handlers are rethrown as
 * WrappedIoException.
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

public interface OutputSink extends Closeable, AutoCloseable {
    @NotNull
    OutputStream openStream() ;

    @NotNull
    default BufferedOutputSink buffered() {
        return new BufferedOutputSink(this);
    }

    default void writeJson(@NotNull Object object) {
        this.writeJson(GsonHolder.getGson(), object);
    }

    default void writeJson(@NotNull Gson gson, @NotNull Object object) {
        this.writeString(gson.toJson(object));
    }

    default void writeString(@NotNull String string) {
        // The bytes use the platform default charset, as String.getBytes() does.
        this.writeBytes(string.getBytes());
    }

    default void writeBytes(byte[] bytes) {
        this.consumeStream((stream) -> {
            try {
                stream.write(bytes);
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        });
    }

    default void copyFrom(@NotNull InputStream source) {
        // The source is closed when this block exits, after consumeStream has already closed the
        // sink.
        try (InputStream in = source) {
            this.consumeStream((out) -> {
                try {
                    // The buffer holds at least 8192 bytes; an available() estimate of 20000 sizes
                    // it to 20000, so such a source can be copied in one read.
                    int available = in.available();
                    if (available < 8192) {
                        available = 8192;
                    }

                    byte[] buf = new byte[available];

                    int len;
                    while((len = in.read(buf, 0, available)) >= 0) {
                        out.write(buf, 0, len);
                    }

                } catch (IOException e) {
                    throw new WrappedIoException(e);
                }
            });
        } catch (IOException e) {
            throw new WrappedIoException(e);
        }
    }

    default <T> T useStream(@NotNull Function<OutputStream, T> handler) {
        try {
            return handler.apply(this.openStream());
        } finally {
            IoUtils.closeQuietly(this);
        }
    }

    default void consumeStream(@NotNull Consumer<OutputStream> handler) {
        try {
            handler.accept(this.openStream());
        } finally {
            IoUtils.closeQuietly(this);
        }

    }
}
