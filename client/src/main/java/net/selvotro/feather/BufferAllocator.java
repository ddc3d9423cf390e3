/*
 * Declares an allocator whose convenience defaults funnel into six abstract sized methods; the two
 * batch methods, discard and close are abstract too. Each unsized default passes size as
 * minimumAllocation and 1 as elementSize. List defaults first sum the bytes remaining in every
 * buffer, and single-buffer defaults wrap the buffer in a one-element list so the list method does
 * the work. The From and Copy families return BufferView, while Block and Span return
 * StagingAllocation.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.UnknownNullability;

@NotNullByDefault
public interface BufferAllocator extends AutoCloseable {
    /**
     * For example, allocateBuffer(256, 16) becomes allocateBufferSized(256, 16, 256, 1); the
     * Block, Region and Span variants map their arguments the same way.
     */
    default ByteBuffer allocateBuffer(long size, long alignment) {
        return this.allocateBufferSized(size, alignment, size, 1);
    }

    ByteBuffer allocateBufferSized(long size, long alignment, long minimumAllocation, long elementSize);

    default StagingAllocation allocateBlock(long size, long alignment) {
        return this.allocateBlockSized(size, alignment, size, 1);
    }

    StagingAllocation allocateBlockSized(long size, long alignment, long minimumAllocation, long elementSize);

    default BufferView allocateRegion(long size, long alignment) {
        return this.allocateRegionSized(size, alignment, size, 1);
    }

    BufferView allocateRegionSized(long size, long alignment, long minimumAllocation, long elementSize);

    default StagingAllocation allocateSpan(long size, long alignment) {
        return this.allocateSpanSized(size, alignment, size, 1);
    }

    StagingAllocation allocateSpanSized(long size, long alignment, long minimumAllocation, long elementSize);

    @Contract("null, _ -> fail")
    default BufferView allocateFrom(@UnknownNullability ByteBuffer data, long alignment) {
        // The size is what lies between position and limit, so a buffer at position 4 with limit
        // 20 requests 16 bytes; a null buffer fails right here on remaining().
        return this.allocateFromSized(data, alignment, data.remaining(), 1);
    }

    @Contract("null, _, _, _ -> fail")
    default BufferView allocateFromSized(@UnknownNullability ByteBuffer data, long alignment, long minimumAllocation, long elementSize) {
        // Wrapping in Collections.singletonList lets the list method handle the single-buffer case
        // as well.
        return this.allocateFromListSized(Collections.singletonList(data), alignment, minimumAllocation, elementSize);
    }

    @Contract("null, _ -> fail")
    default BufferView allocateFromList(@UnknownNullability List<ByteBuffer> data, long alignment) {
        long totalSize = 0L;

        // Summing remaining() over every buffer: buffers with 10 and 6 bytes left give 16, an
        // empty list gives 0, and a null list fails when iteration starts.
        for (ByteBuffer bb : data) {
            totalSize += bb.remaining();
        }

        return this.allocateFromListSized(data, alignment, totalSize, 1);
    }

    @Contract("null, _, _, _ -> fail")
    BufferView allocateFromListSized(@UnknownNullability List<ByteBuffer> jvmData, long alignment, long minimumAllocation, long elementSize);

    default BufferView allocateCopy(@UnknownNullability ByteBuffer data, long alignment) {
        // Same sizing as allocateFrom but routed to the copy family; null fails on remaining().
        return this.allocateCopySized(data, alignment, data.remaining(), 1);
    }

    @Contract("null, _, _, _ -> fail")
    default BufferView allocateCopySized(@UnknownNullability ByteBuffer data, long alignment, long minimumAllocation, long elementSize) {
        return this.allocateCopyListSized(Collections.singletonList(data), alignment, minimumAllocation, elementSize);
    }

    @Contract("null, _ -> fail")
    default BufferView allocateCopyList(@UnknownNullability List<ByteBuffer> data, long alignment) {
        long totalSize = 0L;

        for (ByteBuffer bb : data) {
            totalSize += bb.remaining();
        }

        return this.allocateCopyListSized(data, alignment, totalSize, 1);
    }

    @Contract("null, _, _, _ -> fail")
    BufferView allocateCopyListSized(@UnknownNullability List<ByteBuffer> data, long alignment, long minimumAllocation, long elementSize);

    @Contract("null, _ -> fail")
    List<BufferView> allocateFromListBatch(@UnknownNullability List<ByteBuffer> data, long alignment);

    @Contract("null, _ -> fail")
    List<BufferView> allocateCopyListBatch(@UnknownNullability List<ByteBuffer> data, long alignment);

    @ApiStatus.OverrideOnly
    void discard();

    /**
     * Marked for implementers to override rather than for clients to call, like discard.
     */
    @Override
    @ApiStatus.OverrideOnly
    void close();
}
