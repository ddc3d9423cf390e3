/*
 * Destination for bytes that hands out a stream and closes itself after each use. Every write
 * helper funnels into withOutputStream, which opens the stream, runs the action and closes the
 * sink in a finally block. Each call is therefore one complete open-write-close cycle.
 * IOExceptions are wrapped in FeatherException2, which the lambdas are able to throw, so it is
 * unchecked.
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

    @NotNull OutputStream openOutputStream() throws FeatherException2;

    default @NotNull BufferedStreamWrapper asWriter() throws FeatherException2 {
        return new BufferedStreamWrapper(this);
    }

    default void writeJson(@NotNull Object object) {
        writeJson(GsonProvider.getGson(), object);
    }

    default void writeJson(@NotNull Gson gson, @NotNull Object object) {
        writeString(gson.toJson(object));
    }

    default void writeString(@NotNull String s) throws FeatherException2 {
        // String.getBytes() with no argument encodes with the platform default charset.
        write(s.getBytes());
    }

    default void write(byte[] bytes) {
        withOutputStream(e -> {
            try {
                e.write(bytes);
            } catch (IOException ex) {
                throw new FeatherException2(ex);
            }
        });
    }

    default void pipeFrom(@NotNull InputStream inputStream) throws FeatherException2 {
        // The input stream is closed when copying ends, whether it succeeds or fails.
        try (inputStream) {
            withOutputStream(e -> {
                try {
                    // The buffer holds available() bytes when that is larger, otherwise 8192;
                    // reading continues until read returns -1.
                    int available = inputStream.available();
                    if (available < 8192)
                        available = 8192;
                    final byte[] buff = new byte[available];
                    int l;
                    while ((l = inputStream.read(buff, 0, available)) >= 0) {
                        e.write(buff, 0, l);
                    }
                } catch (IOException ex) {
                    throw new FeatherException2(ex);
                }
            });
        } catch (IOException e) {
            throw new FeatherException2(e);
        }
    }

    default <T> T withStream(@NotNull Function<OutputStream, T> consumer) throws FeatherException2 {
        try {
            OutputStream os = openOutputStream();
            return consumer.apply(os);
        } finally {
            // Closes the sink itself, not only the stream, and runs even if opening the stream or
            // the action throws.
            StreamUtils.closeQuietly(this);
        }
    }

    default void withOutputStream(@NotNull Consumer<OutputStream> consumer) throws FeatherException2 {
        try {
            OutputStream os = openOutputStream();
            consumer.accept(os);
        } finally {
            StreamUtils.closeQuietly(this);
        }
    }

}
