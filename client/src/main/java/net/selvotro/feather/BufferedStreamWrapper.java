/*
 * Wraps another output sink so that the stream it opens is buffered. openOutputStream must run
 * before close: close hands the tracked buffered stream to StreamUtils.close and then closes the
 * delegate, and each open replaces the tracked stream.
 */
package net.selvotro.feather;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BufferedStreamWrapper implements OutputSink {
    @NotNull
    private final OutputSink delegate;
    @Nullable
    private BufferedOutputStream buffered;

    public BufferedStreamWrapper(@NotNull OutputSink write) {
        this.delegate = write;
    }

    @Override
    @NotNull
    public OutputStream openOutputStream() throws FeatherException2 {
        this.buffered = new BufferedOutputStream(this.delegate.openOutputStream());
        return this.buffered;
    }

    @Override
    public void close() throws IOException {
        // The buffered stream is closed before the delegate, so bytes still held in its buffer can
        // reach the delegate's stream first.
        StreamUtils.close(this.buffered);
        this.delegate.close();
    }
}
