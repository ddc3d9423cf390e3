/*
 * Serves the bytes of a ByteBuffer as an InputStream. Reads and skips advance the position of a
 * slice taken at construction, and `available` reports what remains in that slice. Each read or
 * skip also adds its byte count through `advanceMark`, and once that count passes `markLimit` the
 * mark is dropped. `close` sets `closed` and runs the optional callback. After that, reads, skips,
 * `available` and a second `close` throw IOException, while `mark` and `reset` never check
 * `closed`.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ByteBufferInputStream extends InputStream {

    @NotNull
    private final ByteBuffer buffer;
    /**
     * Buffer position saved by `mark`. The value -1 means there is no usable mark, and `reset`
     * then throws.
     */
    private final AtomicInteger markPosition;
    /**
     * Bytes consumed since the last `mark` or `reset`. `advanceMark` compares this count against
     * `markLimit`.
     */
    private final AtomicInteger markReadCount;
    private volatile int markLimit;

    @Nullable
    private final Runnable onClose;
    private boolean closed;

    public ByteBufferInputStream(@NotNull ByteBuffer buffer) {
        this(buffer, null);
    }

    public ByteBufferInputStream(@NotNull ByteBuffer buffer, @Nullable Runnable onClose) {
        Preconditions.checkNotNull(buffer);

        // The slice shares the buffer's content but has its own position starting at zero, so
        // reading never moves the caller's buffer.
        this.buffer = buffer.slice();
        this.markPosition = new AtomicInteger(-1);
        this.markReadCount = new AtomicInteger(0);

        this.onClose = onClose;
    }

    @Override
    public int read() throws IOException {
        this.ensureOpen();
        if (!this.buffer.hasRemaining()) {
            return -1;
        }

        this.advanceMark(1);
        // Masking turns the signed byte into 0..255, so a stored 0xFF returns 255 and is not
        // mistaken for the end-of-stream value -1.
        return this.buffer.get() & 0xFF;
    }

    @Override
    public int read(@NotNull byte[] bytes, int offset, int length) throws IOException {
        // This check comes before `ensureOpen`, so a zero-length read returns 0 even on a closed
        // stream.
        if (length <= 0) {
            return 0;
        }

        this.ensureOpen();
        if (!this.buffer.hasRemaining()) {
            return -1;
        }

        int remainingBytes = Math.min(length, this.buffer.remaining());
        this.buffer.get(bytes, offset, remainingBytes);

        this.advanceMark(remainingBytes);
        return remainingBytes;
    }

    @Override
    public long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }

        this.ensureOpen();
        // The cast cannot overflow because `remaining()` is an int. For example, n = 10 with 4
        // bytes left skips 4 and returns 4.
        int skipped = (int) Math.min(n, this.buffer.remaining());
        this.buffer.position(this.buffer.position() + skipped);

        this.advanceMark(skipped);
        return skipped;
    }

    @Override
    public int available() throws IOException {
        this.ensureOpen();
        return this.buffer.remaining();
    }

    @Override
    public void close() throws IOException {
        // A second close throws here, so the callback runs at most once.
        this.ensureOpen();

        this.closed = true;
        if (this.onClose != null) {
            this.onClose.run();
        }
    }

    @Override
    public void mark(int limit) {
        this.markPosition.set(this.buffer.position());
        this.markLimit = limit;
        this.markReadCount.set(0);
    }

    @Override
    public void reset() throws IOException {
        int position = this.markPosition.get();
        if (position == -1) {
            throw new IOException("Stream has not been marked or the mark has been invalidated.");
        }

        // The mark is kept, so `reset` can be repeated. Clearing the count lets the full limit
        // apply again from the mark.
        this.buffer.position(position);
        this.markReadCount.set(0);
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    private void ensureOpen() throws IOException {
        if (this.closed) {
            throw new IOException("Stream closed");
        }
    }

    private void advanceMark(int count) {
        // The mark is dropped only when the count goes beyond the limit. For example, after
        // mark(4), reading 3 bytes keeps it (3 ≤ 4), and reading 2 more makes 5 > 4 and drops it.
        if (this.markPosition.get() != -1 && this.markReadCount.addAndGet(count) > this.markLimit) {
            this.markPosition.set(-1);
        }
    }

}
