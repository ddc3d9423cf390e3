/*
 * Wraps another OutputSink so that writes go through a BufferedOutputStream, and closing releases
 * both the buffer and the wrapped sink.
 */
package net.selvotro.feather;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BufferedOutputSink implements OutputSink {

    @NotNull private final OutputSink delegate;
    @Nullable private BufferedOutputStream bufferedStream;

    public BufferedOutputSink(@NotNull OutputSink delegate) {
        this.delegate = delegate;
    }

    @NotNull
    @Override
    public OutputStream openOutputStream() {
        // Each call wraps a new delegate stream and replaces the tracked buffer, so close only
        // reaches the latest one.
        bufferedStream = new BufferedOutputStream(delegate.openOutputStream());

        return bufferedStream;
    }

    @Override
    public void close() throws IOException {
        // Closing a BufferedOutputStream flushes the bytes it still holds, so the buffer comes
        // first and those bytes reach the delegate's stream before the delegate is closed.
        StreamUtils.closeQuietly(bufferedStream);
        delegate.close();
    }
}
