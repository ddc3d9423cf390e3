/*
 * Wraps a buffer view and a raw mapped memory address, exposes that memory as a lazily created
 * ByteBuffer, and runs a supplied callback on close. Validity requires both the buffer's own
 * liveness and an extra check that defaults to true. equals, hashCode and toString cover all
 * state, including the lazy ByteBuffer, so calling any of them creates it.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.system.MemoryUtil;

@NotNullByDefault
public final class StagingAllocation implements AutoCloseable {
    private final BufferView buffer;
    /**
     * Null until the first getMappedBuffer call; afterwards it holds either the ByteBuffer or this
     * reference itself, used as a marker meaning creation gave null. The marker lets a null result
     * be cached instead of retried.
     */
    private final AtomicReference<Object> mappedBufferCache = new AtomicReference<>();
    private final long mappedBufferPointer;
    private final Runnable onClose;
    private final BooleanSupplier alive;

    public StagingAllocation(
            final BufferView buffer,
            final long mappedBufferPointer,
            final Runnable onClose
    ) {
        // With this constructor, validity depends only on the buffer.
        this(buffer, mappedBufferPointer, onClose, () -> true);
    }

    public StagingAllocation(
            final BufferView buffer,
            final long mappedBufferPointer,
            final Runnable onClose,
            final BooleanSupplier alive
    ) {
        this.buffer = buffer;
        this.mappedBufferPointer = mappedBufferPointer;
        this.onClose = onClose;
        this.alive = alive;
    }

    @Contract(pure = true)
    public boolean isValid() {
        return this.getBuffer().isAlive() && this.alive.getAsBoolean();
    }

    @Override
    public void close() {
        // Runs the callback on every call; nothing here prevents a second close from running it
        // again.
        this.onClose.run();
    }

    public BufferView getBuffer() {
        return this.buffer;
    }

    public long getMappedBufferPointer() {
        return this.mappedBufferPointer;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof StagingAllocation)) return false;
        StagingAllocation other = (StagingAllocation) o;
        if (this.getMappedBufferPointer() != other.getMappedBufferPointer()) return false;
        Object this$buffer = this.getBuffer();
        Object other$buffer = other.getBuffer();
        if (this$buffer == null ? other$buffer != null : !this$buffer.equals(other$buffer)) return false;
        // ByteBuffer equality compares the remaining bytes, so the result also depends on what the
        // mapped memory currently holds.
        Object this$mappedBuffer = this.getMappedBuffer();
        Object other$mappedBuffer = other.getMappedBuffer();
        if (this$mappedBuffer == null ? other$mappedBuffer != null : !this$mappedBuffer.equals(other$mappedBuffer))
            return false;
        Object this$onClose = this.onClose;
        Object other$onClose = other.onClose;
        if (this$onClose == null ? other$onClose != null : !this$onClose.equals(other$onClose)) return false;
        Object this$alive = this.alive;
        Object other$alive = other.alive;
        if (this$alive == null ? other$alive != null : !this$alive.equals(other$alive)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $mappedBufferPointer = this.getMappedBufferPointer();
        // Folds the 64-bit pointer into an int by XOR-ing its high and low halves.
        result = result * PRIME + (int) ($mappedBufferPointer >>> 32 ^ $mappedBufferPointer);
        Object $buffer = this.getBuffer();
        result = result * PRIME + (($buffer == null) ? 43 : $buffer.hashCode());
        Object $mappedBuffer = this.getMappedBuffer();
        // ByteBuffer's hash is computed from its remaining contents, so this value changes when
        // the mapped bytes change.
        result = result * PRIME + (($mappedBuffer == null) ? 43 : $mappedBuffer.hashCode());
        Object $onClose = this.onClose;
        result = result * PRIME + (($onClose == null) ? 43 : $onClose.hashCode());
        Object $alive = this.alive;
        result = result * PRIME + (($alive == null) ? 43 : $alive.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RhiStagingAllocation(buffer=" + this.getBuffer() + ", mappedBuffer=" + this.getMappedBuffer()
                + ", mappedBufferPointer=" + this.getMappedBufferPointer() + ", onClose=" + this.onClose + ", alive="
                + this.alive + ")";
    }

    public ByteBuffer getMappedBuffer() {
        Object value = mappedBufferCache.get();
        // Double-checked locking: the lock-free read skips the lock once the value is set, and the
        // second read under the lock ensures that only one thread creates the buffer.
        if (value == null) {
            synchronized (mappedBufferCache) {
                value = mappedBufferCache.get();
                if (value == null) {
                    // The size is cast from long to int, so a buffer must fit within the int range
                    // to be wrapped whole.
                    ByteBuffer actualValue = MemoryUtil.memByteBuffer(mappedBufferPointer, (int) buffer.getSize());
                    value = (actualValue == null ? mappedBufferCache : actualValue);
                    mappedBufferCache.set(value);
                }
            }
        }
        // Maps the marker back to null for callers.
        return (ByteBuffer) (value == mappedBufferCache ? null : value);
    }
}
