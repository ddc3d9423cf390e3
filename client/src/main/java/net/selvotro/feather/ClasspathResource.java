/*
 * Reads a classpath resource through Class.getResourceAsStream, resolved relative to this class's
 * package unless the path starts with "/". openStream throws a RuntimeException when nothing is
 * found. close quietly closes the last opened stream and clears it, so calling close without
 * opening does nothing.
 */
package net.selvotro.feather;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.apache.commons.io.IOUtils;

public class ClasspathResource implements ReadableResource {
    @NotNull
    private final String path;
    @Nullable
    private InputStream stream;

    public ClasspathResource(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public InputStream openStream() {
        this.stream = this.getClass().getResourceAsStream(this.path);

        if (this.stream == null) {
            throw new RuntimeException("Could not find resource: " + this.path);
        }

        return this.stream;
    }

    public void close() {
        IOUtils.closeQuietly(this.stream);
        this.stream = null;
    }
}
