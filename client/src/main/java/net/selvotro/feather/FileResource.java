package net.selvotro.feather;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.apache.commons.io.IOUtils;

/**
 * A file read through {@link ReadableResource}; writer() gives the same file as a
 * {@link WritableResource}, creating it and its parent directories on first write.
 */
public class FileResource implements ReadableResource {
    @NotNull
    private final File file;
    @Nullable
    private InputStream stream;

    public FileResource(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    public InputStream openStream() {
        try {
            this.stream = new FileInputStream(this.file);
            return this.stream;
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }

    @NotNull
    public WritableResource writer() {
        return new WritableResource() {
            @Nullable
            private OutputStream output;

            @NotNull
            @Override
            public OutputStream openStream() {
                try {
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        //noinspection ResultOfMethodCallIgnored
                        parent.mkdirs();
                    }
                    this.output = new FileOutputStream(file);
                    return this.output;
                } catch (IOException e) {
                    throw new ResourceException(e);
                }
            }

            @Override
            public void close() {
                IOUtils.closeQuietly(this.output);
                this.output = null;
            }
        };
    }

    public void close() {
        IOUtils.closeQuietly(this.stream);
        this.stream = null;
    }
}
