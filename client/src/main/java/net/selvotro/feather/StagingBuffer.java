/*
 * Guards a reusable byte buffer so only one holder claims it at a time. tryAcquire claims it only
 * when isReady holds, and release drops the claim. setPending records a future, and isReady waits
 * for that future to complete.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

class StagingBuffer {
    private final ReusableByteBuffer buffer = new ReusableByteBuffer();
    @Nullable
    private CompletableFuture<ByteBuffer> pending;
    private boolean inUse;

    public boolean isReady() {
        // Ready needs three things: no claim, no incomplete pending future and an underlying
        // buffer that is not in use.
        return !this.inUse && (this.pending == null || this.pending.isDone()) && !this.buffer.isInUse();
    }

    public boolean tryAcquire() {
        if (!isReady())
            return false;

        this.inUse = true;
        return true;
    }

    public void release() {
        this.inUse = false;
    }

    public ByteBuffer getBuffer(int requiredSize) {
        return this.buffer.acquire(requiredSize);
    }

    public void discardBuffer() {
        this.buffer.release();
    }

    public void setPending(CompletableFuture<ByteBuffer> future) {
        this.pending = future;
    }
}
