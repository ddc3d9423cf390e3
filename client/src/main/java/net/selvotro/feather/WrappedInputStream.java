package net.selvotro.feather;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.apache.commons.io.IOUtils;

/**
 * Wraps an {@link InputStream} as a {@link ReadableResource}.
 */
public class WrappedInputStream implements ReadableResource {
    @NotNull
    private final InputStream inputStream;

    /**
     * @param inputStream The {@link InputStream} to wrap
     */
    public WrappedInputStream(@NotNull InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @NotNull
    @Override
    public InputStream openStream() {
        // Every call returns the same stream, so a later reader gets only what earlier readers
        // left unread.
        return inputStream;
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(inputStream);
    }
}
