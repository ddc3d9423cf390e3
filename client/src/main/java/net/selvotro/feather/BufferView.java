package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Collection;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sub-range view of an {@link GpuBuffer2}.
 *
 * <p>Represents a contiguous range {@code [offset, offset + size)} within
 * the parent buffer.
 */
public final class BufferView {

    private static final RhiAssert LOG = RhiAssert.forName("RhiBufferView");

    /**
     * The parent buffer.
     */
    private final GpuBuffer2 buffer;

    /**
     * Byte offset from the parent buffer start.
     */
    private final long offset;

    /**
     * Size of this view in bytes.
     */
    private final long size;

    /**
     * Creates a new buffer view. <b>Should be constructed only internally.</b>
     */
    @ApiStatus.Internal
    BufferView(@NotNull GpuBuffer2 buffer, long offset, long size) {
        // These checks throw through LOG, so an invalid view is never constructed.
        if (offset < 0) {
            LOG.throwIllegalArgument("offset cannot be negative: {}", offset);
        }

        if (size <= 0) {
            LOG.throwIllegalArgument("size must be positive: {}", size);
        }

        // Written as size > bufferSize - offset so the bound cannot overflow a long. The preceding
        // test keeps the subtraction non-negative. Offset 16 with size 32 in a 40-byte buffer
        // fails because 32 > 24.
        if (offset > buffer.getSize() || size > buffer.getSize() - offset) {
            LOG.throwIllegalArgument(
                    "view range [{}, {}) exceeds buffer size {}",
                    offset, offset + size, buffer.getSize());
        }

        this.buffer = buffer;
        this.offset = offset;
        this.size = size;
    }

    /**
     * @return {@code true} if the parent buffer is still valid
     */
    public boolean isAlive() {
        return this.buffer.isValid();
    }

    /**
     * Creates a sub-view within this view.
     *
     * @param subOffset offset within this buffer view (not the parent buffer)
     * @param subSize   size of the sub-view
     * @return new sub-view
     */
    public BufferView subView(long subOffset, long subSize) {
        // A sub-view can only be made while the parent buffer is valid.
        if (!this.isAlive()) {
            LOG.throwIllegalState("cannot create sub-view from disposed buffer view");
        }

        if (subOffset < 0) {
            LOG.throwIllegalArgument("sub-offset cannot be negative: {}", subOffset);
        }

        if (subSize <= 0) {
            LOG.throwIllegalArgument("sub-size must be positive: {}", subSize);
        }

        // Same overflow-safe bound as the constructor, measured against this view rather than the
        // parent.
        if (subOffset > this.size || subSize > this.size - subOffset) {
            LOG.throwIllegalArgument(
                    "sub-view range [{}, {}) exceeds view size {}",
                    subOffset, subOffset + subSize, this.size);
        }

        // The offset is converted to an absolute parent offset: view offset 64 plus sub-offset 8
        // gives 72. The constructor then rechecks the range against the parent size.
        return new BufferView(this.buffer, this.offset + subOffset, subSize);
    }

    /**
     * Maps this view's range for CPU access.
     *
     * @param access access flags
     * @return mapped {@link ByteBuffer}, or null
     */
    @Nullable
    public ByteBuffer mapRange(Collection<BufferMapFlags> access) {
        return this.buffer.mapRange(this.offset, this.size, access);
    }

    /**
     * Unmaps the parent buffer.
     */
    public void unmap() {
        this.buffer.releaseHandle();
    }

    public void flush() {
        this.buffer.invalidateRange(this.offset, this.size);
    }

    public GpuBuffer2 getBuffer() {
        return this.buffer;
    }

    public long getOffset() {
        return this.offset;
    }

    public long getSize() {
        return this.size;
    }

    /**
     * Views are equal when they cover the same range of equal parent buffers, whether or not the
     * parent is still valid.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BufferView)) {
            return false;
        }
        BufferView other = (BufferView) o;
        if (getOffset() != other.getOffset()) {
            return false;
        }
        if (getSize() != other.getSize()) {
            return false;
        }
        Object thisBuffer = getBuffer();
        Object otherBuffer = other.getBuffer();
        return thisBuffer == null ? otherBuffer == null : thisBuffer.equals(otherBuffer);
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        long offsetValue = getOffset();
        // Folds the long into an int by XOR-ing its high and low 32 bits.
        result = result * PRIME + (int) (offsetValue >>> 32 ^ offsetValue);
        long sizeValue = getSize();
        result = result * PRIME + (int) (sizeValue >>> 32 ^ sizeValue);
        Object bufferValue = getBuffer();
        result = result * PRIME + (bufferValue == null ? 43 : bufferValue.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RhiBufferView(buffer=" + getBuffer() + ", offset=" + getOffset() + ", size=" + getSize() + ")";
    }

}
