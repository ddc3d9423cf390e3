/*
 * Opens a classpath resource through Class.getResourceAsStream and closes it on close.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceInputSupplier implements StreamSource {

    @NotNull
    private final String path;
    @Nullable
    private InputStream stream;

    public ResourceInputSupplier(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    @Override
    public InputStream openStream() {
        // A relative path resolves against this class's package and a leading '/' against the
        // classpath root; a missing resource throws instead of returning null.
        this.stream = this.getClass().getResourceAsStream(this.path);
        if (this.stream == null) {
            throw new RuntimeException("Could not find resource: " + this.path);
        }
        return this.stream;
    }

    @Override
    public void close() throws IOException {
        StreamUtils.closeQuietly(this.stream);
        this.stream = null;
    }

}
