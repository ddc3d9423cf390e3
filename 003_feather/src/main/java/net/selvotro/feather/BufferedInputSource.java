package net.selvotro.feather;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps the delegate's stream in a BufferedInputStream.
 */
public class BufferedInputSource implements Resource {

    @NotNull private final Resource delegate;
    @Nullable private BufferedInputStream bufferedStream;

    public BufferedInputSource(@NotNull Resource delegate) {
        this.delegate = delegate;
    }

    @NotNull
    @Override
    public InputStream openStream2() {
        // Each call wraps a new stream and replaces the tracked one. Only the latest is closed by
        // close().
        bufferedStream = new BufferedInputStream(delegate.openStream2());

        return bufferedStream;
    }

    @Override
    public void close() throws IOException {
        // The buffered stream closes first, then the delegate releases its own resources.
        IoUtils.closeQuietly(bufferedStream);
        delegate.close();
    }
}
