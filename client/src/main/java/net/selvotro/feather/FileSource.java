/*
 * Uses a single file as both a StreamSource and an OutputSink. Each side opens its stream on first
 * request and hands back the same stream until close. close shuts both streams and clears them, so
 * the next request opens the file afresh.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileSource implements StreamSource, OutputSink {

    @NotNull
    private final File file;

    @Nullable
    private InputStream inputStream;

    @Nullable
    private OutputStream outputStream;

    public FileSource(@NotNull File file) {
        this.file = file;
    }

    @NotNull
    @Override
    public InputStream openStream() {
        if (inputStream != null) {
            return inputStream;
        }

        try {
            inputStream = new FileInputStream(file);

            return inputStream;
        } catch (Exception exception) {
            // Failures such as a missing or unreadable file are rethrown wrapped in
            // WrappedIoException.
            throw new WrappedIoException(exception);
        }
    }

    /**
     * The file as a sink to write to.
     */
    @NotNull
    public OutputSink writer() {
        // Returns this same object, so closing the writer also closes any open input stream.
        return this;
    }

    @NotNull
    @Override
    public OutputStream openOutputStream() {
        if (outputStream != null) {
            return outputStream;
        }

        try {
            // Missing parent folders and the file itself are created first. When the path has no
            // parent, getParentFile returns null, and the exception that follows is wrapped below.
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.getParentFile().mkdirs();
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }

            // A FileOutputStream built from just a File writes from the start, replacing any
            // earlier contents.
            outputStream = new FileOutputStream(file);

            return outputStream;
        } catch (Exception exception) {
            throw new WrappedIoException(exception);
        }
    }

    @Override
    public void close() {
        StreamUtils.closeQuietly(inputStream);
        StreamUtils.closeQuietly(outputStream);

        inputStream = null;
        outputStream = null;
    }
}
