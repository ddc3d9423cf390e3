package net.selvotro.feather;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input source for getting data from the classpath
 */
public class ClasspathInputSource implements StreamSource {

    @NotNull
    private final String resourcePath;

    @Nullable
    private InputStream stream;

    public ClasspathInputSource(@NotNull String resourcePath) {
        this.resourcePath = resourcePath;
    }

    @NotNull
    @Override
    public InputStream openStream() {
        // A path without a leading "/" is resolved relative to this class's package.
        stream = getClass().getResourceAsStream(resourcePath);

        // A missing resource throws instead of returning null.
        if (stream == null) {
            throw new RuntimeException("Could not find resource: " + resourcePath);
        }

        return stream;
    }

    @Override
    public void close() {
        // The field is cleared after closing. Each openStream call opens a new stream and
        // replaces the tracked one.
        StreamUtils.closeQuietly(stream);
        stream = null;
    }

}
