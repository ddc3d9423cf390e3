package net.selvotro.feather;

import java.io.Closeable;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Closing helpers for streams, sources and sinks. A null argument is ignored.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Closes the stream; a failure reaches the caller. */
    public static void close(@Nullable Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /** Closes the resource and drops any exception, for cleanup paths that must not fail. */
    public static void closeQuietly(@Nullable AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
