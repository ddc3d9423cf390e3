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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Provides a common functionality to manage streamable resources.
 */
public interface StreamSource extends Closeable, AutoCloseable {

    /**
     * Opens the resource's stream.
     *
     * @return The {@link InputStream} of resource
     */
    @NotNull InputStream openStream() throws FeatherException2;

    /**
     * Pipes the content into the given sink
     * @param outputStream output sink
     */
    default void writeTo(@NotNull OutputSink outputStream) throws FeatherException2 {
        // Piping ends by closing this source, like every helper below.
        consumeWith(outputStream::pipeFrom);
    }

    /**
     * Wraps the resource into a {@link BufferedStreamSource}
     *
     * @return this source as a {@link BufferedStreamSource}
     */
    default @NotNull StreamSource asCloseable() {
        // Returns a new wrapper on each call; this source itself is left unchanged.
        return new BufferedStreamSource(this);
    }

    /**
     * Read raw bytes from resource
     * @return The raw content
     */
    default byte[] readBytes() throws FeatherException2 {
        // Every read helper closes this source when it ends. A second read on the same instance
        // depends on openStream working again after close.
        return readWith(stream -> {
            try {
                return ByteStreams.toByteArray(stream);
            } catch (IOException e) {
                // Throwing this inside a Function compiles only because FeatherException2 is
                // unchecked.
                throw new FeatherException2(e);
            }
        });
    }

    /**
     * Read raw bytes from resource into a direct {@link ByteBuffer}
     * @return The raw content as {@link ByteBuffer}
     */
    default ByteBuffer readByteBuffer() throws FeatherException2 {
        byte[] bytes = readBytes();
        // Direct allocation sized to the exact byte count; empty content gives a buffer with
        // capacity 0.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        // Without the flip the buffer would sit at its limit and look empty to a reader.
        buffer.flip();
        return buffer;
    }

    /**
     * Uses {@link Gson} to read data from underlying stream,
     * into a generic typed json object
     *
     * @param typeToken The type of token
     * @return A parsed json using generic typing
     */
    default <T> T read(@NotNull Type typeToken) throws FeatherException2 {
        // Uses the shared Gson from GsonProvider; pass a Gson explicitly to use other adapters.
        return read(GsonProvider.getGson(), typeToken);
    }

    /**
     * Uses {@link Gson} to read data from underlying stream,
     * into a generic typed json object
     *
     * @param typeToken The type of token
     * @return A parsed json using generic typing
     */
    default <T> T read(@NotNull Class<T> typeToken) throws FeatherException2 {
        return read(GsonProvider.getGson(), typeToken);
    }

    /**
     * Uses {@link Gson} to read data from underlying stream,
     * into a generic typed json object
     *
     * @param gson The custom gson instance
     * @param typeToken The type of token
     * @return A parsed json using generic typing
     */
    default <T> T read(@NotNull Gson gson, @NotNull Class<T> typeToken) throws FeatherException2 {
        // Gson returns null for empty content, so callers must handle a null result.
        return gson.fromJson(readString(), typeToken);
    }

    /**
     * Uses {@link Gson} to read data from underlying stream,
     * into a generic typed json object
     *
     * @param gson The custom gson instance
     * @param typeToken The type of token
     * @return A parsed json using generic typing
     */
    default <T> T read(@NotNull Gson gson, @NotNull Type typeToken) throws FeatherException2 {
        return gson.fromJson(readString(), typeToken);
    }

    /**
     * Read the full content as a string, lines joined with "\n"
     *
     * @return Entire content
     */
    default @NotNull String readString() throws FeatherException2 {
        // Line endings become "\n" and a trailing line break is dropped, so "a\r\nb\n" reads as
        // "a\nb".
        return String.join("\n", readLines());
    }

    /**
     * Read the full content as UTF-8 lines
     *
     * @return Entire content, line by line as a {@link List} of {@link String}
     */
    default @NotNull List<String> readLines() throws FeatherException2 {
        return readWith(stream -> {
            // Closing the reader also closes the stream returned by openStream.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                List<String> lines = new ArrayList<>();

                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    lines.add(inputLine);
                }

                return lines;
            } catch (IOException e) {
                throw new FeatherException2(e);
            }
        });
    }

    /**
     * Opens the stream through {@link #openStream()}, applies the
     * function to it and closes this source at the end
     * @param consumer consumer
     * @param <T> type
     * @return resulting object
     */
    default <T> T readWith(@NotNull Function<InputStream, T> consumer) throws FeatherException2 {
        // The source is closed even when openStream or the consumer throws.
        try {
            InputStream stream = openStream();
            return consumer.apply(stream);
        } finally {
            StreamUtils.closeQuietly(this);
        }
    }

    /**
     * Opens the stream through {@link #openStream()}, passes it
     * to the consumer and closes this source at the end
     * @param consumer consumer
     */
    default void consumeWith(@NotNull Consumer<InputStream> consumer) throws FeatherException2 {
        try {
            InputStream stream = openStream();
            consumer.accept(stream);
        } finally {
            StreamUtils.closeQuietly(this);
        }
    }
}
