/*
 * Wraps another StreamSource so that reads go through a BufferedInputStream, and closing releases
 * both the buffer and the wrapped source.
 */
package net.selvotro.feather;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BufferedInputSource implements StreamSource {

    @NotNull private final StreamSource delegate;
    @Nullable private BufferedInputStream bufferedStream;

    public BufferedInputSource(@NotNull StreamSource delegate) {
        this.delegate = delegate;
    }

    @NotNull
    @Override
    public InputStream openStream() {
        // Each call wraps a new delegate stream and replaces the tracked buffer, so close only
        // reaches the latest one.
        bufferedStream = new BufferedInputStream(delegate.openStream());

        return bufferedStream;
    }

    @Override
    public void close() throws IOException {
        // The buffer is still null here if openStream never ran; it is handled before the delegate
        // is closed.
        StreamUtils.closeQuietly(bufferedStream);
        delegate.close();
    }
}
