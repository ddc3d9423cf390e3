/*
 * Serves bytes from a private slice of a ByteBuffer as an InputStream, with mark and reset support
 * and an optional callback run on close. Every read and skip moves the slice's position and then
 * calls updateMark, which counts bytes consumed since the last mark and drops the mark once that
 * count passes the mark's read limit. reset moves the position back to the mark. After close,
 * read, skip and available throw, but mark and reset still work.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link InputStream} which reads bytes from a {@link ByteBuffer}.
 */
public class ByteBufferInputStream extends InputStream {
    @NotNull
    private final ByteBuffer buffer;
    private final AtomicInteger markPosition;
    private final AtomicInteger bytesSinceMark;
    private volatile int markLimit;
    @Nullable
    private final Runnable closeCallback;
    private final AtomicBoolean closed = new AtomicBoolean();

    public ByteBufferInputStream(@NotNull ByteBuffer buffer) {
        this(buffer, null);
    }

    public ByteBufferInputStream(@NotNull ByteBuffer buffer, @Nullable Runnable closeCallback) {
        Preconditions.checkNotNull(buffer);
        // slice() shares the content but has its own position and limit, so reads never move the
        // caller's buffer, and position 0 here is the caller's position at construction.
        this.buffer = buffer.slice();
        markPosition = new AtomicInteger(-1); // -1 means no mark is set
        bytesSinceMark = new AtomicInteger(0);
        this.closeCallback = closeCallback;
    }

    @Override
    public int read() throws IOException {
        ensureOpen();
        if (!buffer.hasRemaining()) {
            return -1;
        } else {
            updateMark(1);
            // Masking turns a signed byte into 0..255, so a stored byte of -1 (0xFF) returns 255
            // and only the end of data returns -1.
            return buffer.get() & 0xff;
        }
    }

    @Override
    public int read(byte @NotNull [] out, int off, int len) throws IOException {
        // A non-positive length returns 0 before the open check, so it does so even on a closed
        // stream.
        if (len <= 0) {
            return 0;
        }
        ensureOpen();
        if (!buffer.hasRemaining()) {
            return -1;
        }
        // With len 100 and 30 bytes left, 30 are copied and 30 is returned.
        int toRead = Math.min(len, buffer.remaining());
        buffer.get(out, off, toRead);
        updateMark(toRead);
        return toRead;
    }

    @Override
    public long skip(long num) throws IOException {
        if (num <= 0) {
            return 0;
        }
        ensureOpen();
        // The cast cannot overflow because the value is at most remaining(), an int;
        // skip(Long.MAX_VALUE) with 10 bytes left skips 10, and at the end it skips 0.
        int toSkip = (int) Math.min(num, buffer.remaining());
        buffer.position(buffer.position() + toSkip);
        updateMark(toSkip);
        return toSkip;
    }

    @Override
    public int available() throws IOException {
        ensureOpen();
        return buffer.remaining();
    }

    @Override
    public void close() throws IOException {
        // getAndSet makes only the first close, even between threads, run the callback.
        if (closed.getAndSet(true)) {
            return;
        } else {
            if (closeCallback != null) {
                closeCallback.run();
            }
        }
    }

    @Override
    public void mark(int readLimit) {
        markPosition.set(buffer.position());
        markLimit = readLimit;
        bytesSinceMark.set(0);
    }

    @Override
    public void reset() throws IOException {
        int position = markPosition.get();
        if (position == -1) {
            throw new IOException("Stream has not been marked or the mark has been invalidated.");
        }
        buffer.position(position);
        // The mark stays set and its count restarts, so reset can be repeated, and another
        // readLimit bytes may be read before the mark lapses.
        bytesSinceMark.set(0);
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    private void ensureOpen() throws IOException {
        if (closed.get()) {
            throw new IOException("Stream closed");
        }
    }

    private void updateMark(int bytesRead) {
        if (markPosition.get() != -1) {
            // After mark(4), reading 3 bytes keeps the mark; reading 2 more makes the count 5,
            // which is over 4, so reset then throws.
            if (bytesSinceMark.addAndGet(bytesRead) > markLimit) { // If there have been more bytes read than the method contract allows
                markPosition.set(-1); // Invalidate the mark
            }
        }
    }
}
