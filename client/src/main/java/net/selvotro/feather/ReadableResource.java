/*
 * Defines a source that can open an InputStream and be closed, and builds reading helpers on top
 * of openStream. use and consume open one stream, pass it to a callback and then quietly close the
 * resource itself, so each helper call is one open-and-close cycle. readBytes, readLines,
 * readString and the JSON readers all go through use, and pipeTo hands the stream to a
 * WritableResource. IOExceptions inside callbacks are rethrown as the unchecked ResourceException.
 */
package net.selvotro.feather;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.apache.commons.io.IOUtils;

public interface ReadableResource extends Closeable {
    @NotNull
    InputStream openStream();

    default void pipeTo(@NotNull WritableResource writable) {
        // The writable's transferFrom closes the input stream itself, and consume then closes this
        // resource.
        this.consume(writable::transferFrom);
    }

    @NotNull
    default ReadableResource buffered() {
        return new BufferedReadableResource(this);
    }

    default byte[] readBytes() {
        return this.use(stream -> {
            try {
                return ByteStreams.toByteArray(stream);
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        });
    }

    default ByteBuffer readByteBuffer() {
        byte[] arr = this.readBytes();

        // Uses a direct buffer, and flip rewinds it for reading; 10 bytes give position 0 and
        // limit 10.
        ByteBuffer buf = ByteBuffer.allocateDirect(arr.length);
        buf.put(arr);
        buf.flip();

        return buf;
    }

    default <T> T readJson(@NotNull Type typeofT) {
        return readJson(GsonProvider.getGson(), typeofT);
    }

    default <T> T readAs(@NotNull Class<T> clazz) {
        return readJson(GsonProvider.getGson(), clazz);
    }

    default <T> T readJson(@NotNull Gson gson, @NotNull Class<T> clazz) {
        return gson.fromJson(this.readString(), clazz);
    }

    default <T> T readJson(@NotNull Gson gson, @NotNull Type typeofT) {
        return gson.fromJson(this.readString(), typeofT);
    }

    @NotNull
    default String readString() {
        // Lines are joined with "\n", so CRLF endings become LF and a trailing newline is dropped;
        // for example, "a\r\nb\n" becomes "a\nb".
        return String.join("\n", this.readLines());
    }

    @NotNull
    default List<String> readLines() {
        return use(stream -> {
            // The reader has no explicit charset, so bytes are decoded with the platform default.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                List<String> strings = new ArrayList<>();
                String line;

                while ((line = reader.readLine()) != null) {
                    strings.add(line);
                }

                return strings;
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        });
    }

    /**
     * Closes the resource rather than the stream, so releasing the stream depends on the
     * implementation's close. Close failures are swallowed, while exceptions from the callback
     * still propagate.
     */
    default <T> T use(@NotNull Function<InputStream, T> function) {
        try {
            return function.apply(this.openStream());
        } finally {
            IOUtils.closeQuietly(this);
        }
    }

    default void consume(@NotNull Consumer<InputStream> consumer) {
        try {
            consumer.accept(this.openStream());
        } finally {
            IOUtils.closeQuietly(this);
        }
    }
}
