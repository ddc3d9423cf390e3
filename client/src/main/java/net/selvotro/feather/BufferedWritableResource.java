/*
 * Wraps a WritableResource so writes pass through a BufferedOutputStream, and closing flushes that
 * buffer before the wrapped sink is closed.
 */
package net.selvotro.feather;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.apache.commons.io.IOUtils;

public class BufferedWritableResource implements WritableResource {
    @NotNull
    private final WritableResource sink;
    @Nullable
    private BufferedOutputStream stream;

    public BufferedWritableResource(@NotNull WritableResource sink) {
        this.sink = sink;
    }

    @NotNull
    public OutputStream openStream() {
        // Each call replaces the remembered stream, so close() only closes the latest one.
        return this.stream = new BufferedOutputStream(this.sink.openStream());
    }

    public void close() throws IOException {
        // Closing the buffered stream flushes its pending bytes, so this must happen before the
        // sink is closed.
        try {
            // Null when openStream() was never called, so only the sink is closed.
            if (this.stream != null) {
                this.stream.close();
            }
        } finally {
            // Runs even if closing the buffered stream throws.
            this.sink.close();
        }
    }
}
