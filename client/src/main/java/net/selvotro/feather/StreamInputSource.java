/*
 * Wraps a stream that is already open. openStream returns that same stream every time, and close
 * closes it, after which this source only yields the closed stream.
 */
package net.selvotro.feather;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class StreamInputSource implements StreamSource {

    @NotNull
    private final InputStream stream;

    public StreamInputSource(@NotNull InputStream stream) {
        this.stream = stream;
    }

    @NotNull
    @Override
    public InputStream openStream() {
        return stream;
    }

    @Override
    public void close() {
        StreamUtils.closeQuietly(stream);
    }

}
