/*
 * Wraps another StreamSource so each opened stream is read through a BufferedInputStream, and
 * closing shuts both the buffer and the wrapped source.
 */
package net.selvotro.feather;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BufferedStreamSource implements StreamSource {

    @NotNull
    private final StreamSource source;

    @Nullable
    private BufferedInputStream buffered;

    public BufferedStreamSource(@NotNull StreamSource read) {
        this.source = read;
    }

    @Override
    @NotNull
    public InputStream openStream() throws FeatherException2 {
        // Each call replaces the remembered buffer, so close() closes only the latest buffer
        // itself before closing the wrapped source.
        this.buffered = new BufferedInputStream(this.source.openStream());
        return this.buffered;
    }

    @Override
    public void close() throws IOException {
        StreamUtils.closeQuietly(buffered);
        this.source.close();
    }
}
