/*
 * Reads data from a source whose stream comes from openStream2, as raw bytes, a direct ByteBuffer,
 * text lines, one joined string, or JSON decoded with Gson. Every reader goes through useStream2
 * or consumeStream2, which open the stream once, give it to the handler and then quietly close the
 * resource in a finally block. Each read is therefore one open-read-close cycle. copyTo hands the
 * open stream to the sink's copyFrom, which closes it too. IOExceptions inside handlers surface as
 * WrappedIoException.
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

public interface Resource extends Closeable, AutoCloseable {

    @NotNull
    InputStream openStream2() ;

    default void copyTo(@NotNull OutputSink sink) {
        this.consumeStream2(sink::copyFrom);
    }

    @NotNull
    default Resource buffered2() {
        return new BufferedInputSource(this);
    }

    default byte[] readBytes() {
        return this.useStream2((stream) -> {
            try {
                return ByteStreams.toByteArray(stream);
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
            });
    }

    default ByteBuffer readByteBuffer() {
        byte[] bytes = this.readBytes();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        // flip() sets the limit to the bytes just written and the position to zero, so the buffer
        // reads from its start.
        buffer.flip();
        return buffer;
    }

    default <T> T readAs(@NotNull Type type) {
        return readAs(GsonHolder.getGson(), type);
    }

    default <T> T readAs(@NotNull Class<T> cls) {
        return readAs(GsonHolder.getGson(), cls);
    }

    default <T> T readAs(@NotNull Gson gson, @NotNull Class<T> cls) {
        return gson.fromJson(readString(), cls);
    }

    default <T> T readAs(@NotNull Gson gson, @NotNull Type type) {
        return gson.fromJson(readString(), type);
    }

    @NotNull
    default String readString() {
        // readLines strips line terminators, so a text of "a", CRLF, "b", LF comes back as "a",
        // LF, "b": every break becomes one newline and a final break is lost.
        return String.join("\n", this.readLines());
    }

    @NotNull
    default List<String> readLines() {
        return useStream2((stream) -> {
            try {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                    List<String> result = new ArrayList<>();

                    String line;
                    while((line = reader.readLine()) != null) {
                        result.add(line);
                    }

                    return result;
                }
            } catch (IOException e) {
                throw new WrappedIoException(e);
            }
        });
    }

    default <T> T useStream2(@NotNull Function<InputStream, T> handler) {
        try {
            return handler.apply(this.openStream2());
        } finally {
            IoUtils.closeQuietly(this);
        }
    }

    default void consumeStream2(@NotNull Consumer<InputStream> handler) {
        try {
            handler.accept(this.openStream2());
        } finally {
            IoUtils.closeQuietly(this);
        }
    }
}
