/*
 * Wraps another ReadableResource so that each openStream puts the source's stream inside a
 * BufferedInputStream. close quietly closes the buffered stream and then closes the source. Only
 * the most recently opened wrapper is remembered for closing.
 */
package net.selvotro.feather;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.apache.commons.io.IOUtils;

public class BufferedReadableResource implements ReadableResource {
    @NotNull
    private final ReadableResource source;
    @Nullable
    private BufferedInputStream stream;

    public BufferedReadableResource(@NotNull ReadableResource source) {
        this.source = source;
    }

    @NotNull
    public InputStream openStream() {
        return this.stream = new BufferedInputStream(this.source.openStream());
    }

    public void close() throws IOException {
        IOUtils.closeQuietly(this.stream);
        this.source.close();
    }
}
