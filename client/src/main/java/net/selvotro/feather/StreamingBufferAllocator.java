/*
 * Hands out short-lived slices of GPU buffers from three TransientBlockAllocator pools: staging
 * and upload blocks are persistently mapped for CPU writes, while device blocks have no host
 * mapping. Single requests become StagingAllocations that carry a host pointer, a flush action and
 * a generation check. uploadCopy packs a list of buffers contiguously into one slice, while
 * uploadBatch gives each buffer its own slice. discard queues a rotation of all three pools on a
 * FrameFenceQueue, and close flushes that rotation before closing the pools. When a pool bumps a
 * block's generation, StagingAllocations made from that block earlier report themselves stale.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.UnknownNullability;
import org.lwjgl.system.MemoryUtil;

/**
 * Transient buffer allocator backed by three block allocators: staging, device and upload.
 */
@ProfileClass
@NotNullByDefault
public final class StreamingBufferAllocator extends AbstractUploadBuffer {
    /**
     * All three descriptors share these usages, so the single GL target computed below serves
     * every block.
     */
    private static final BufferDesc bufferDesc = BufferDesc.builder()
            .addUsages(
                    BufferUsage.TRANSFER_SRC, BufferUsage.UNIFORM_BUFFER
            )
            .build();

    private static final BufferDesc stagingDesc = bufferDesc.toBuilder()
            .memoryType(MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY)
            .persistentMapping(true)
            .build();

    /**
     * Without persistent mapping, device blocks get a host pointer of 0, which is why
     * allocateRegionSized returns only a BufferView.
     */
    private static final BufferDesc deviceDesc = bufferDesc;
    private static final BufferDesc uploadDesc = bufferDesc.toBuilder()
            .memoryType(MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY)
            .persistentMapping(true)
            .build();

    private static final int bufferTarget = GlBufferOperations.toGlTarget(bufferDesc.getUsage());

    /**
     * Each pool creates blocks with createBlock, frees them with freeBlock and takes
     * bumpGeneration as its third callback; staging blocks differ from upload blocks only in the
     * host flag passed to createBufferWithStaging.
     */
    private final TransientBlockAllocator<BufferBlock> stagingAllocator = new TransientBlockAllocator<>(524288L, MAX_ALLOCATION,
            TransientBlockAllocator.BlockAllocator.of(
                    size -> createBlock(size, true, stagingDesc),
                    this::freeBlock,
                    BufferBlock::bumpGeneration
            )
    );
    private final TransientBlockAllocator<BufferBlock> deviceAllocator = new TransientBlockAllocator<>(524288L, MAX_ALLOCATION,
            TransientBlockAllocator.BlockAllocator.of(
                    size -> createBlock(size, false, deviceDesc),
                    this::freeBlock,
                    BufferBlock::bumpGeneration
            )
    );
    private final TransientBlockAllocator<BufferBlock> uploadAllocator = new TransientBlockAllocator<>(524288L, MAX_ALLOCATION,
            TransientBlockAllocator.BlockAllocator.of(
                    size -> createBlock(size, false, uploadDesc),
                    this::freeBlock,
                    BufferBlock::bumpGeneration
            )
    );

    /**
     * Receives the pool rotations from discard and close, tied to the device's current context.
     */
    private final FrameFenceQueue tracker;

    public StreamingBufferAllocator(GlRhiDevice device) {
        super(device);
        tracker = new FrameFenceQueue(device::getCurrentContext);
    }

    @ProfileMethod
    private BufferBlock createBlock(long size, boolean host, BufferDesc desc) {
        GlRhiBuffer buffer = device.createBufferWithStaging("OpenGL Transient Buffer", desc.toBuilder()
                .size(size)
                .build(), null, host);
        int glId = buffer.getId();

        // The buffer is bound only for the mapping, and the finally block restores the binding
        // even if mapping throws.
        crcProvider.bindIndexed(memoryProperties, bufferTarget, glId);
        try {
            if (desc.isPersistentMapping()) {
                long hostPtr = crcProvider.mapRangeLong(bufferTarget, glId, 0L, size, 226);

                // If mapping yields no pointer, the block falls back to host memory from nmemAlloc
                // and records that it owns that memory; this later makes wrapAllocation copy
                // explicitly and makes freeBlock free it.
                if (hostPtr == 0L) {
                    return new BufferBlock(buffer, MemoryUtil.nmemAlloc(size), true);
                }

                return new BufferBlock(buffer, hostPtr, false);
            }

            return new BufferBlock(buffer, 0L, false);
        } finally {
            crcProvider.unbindIndexed(memoryProperties, bufferTarget);
        }
    }

    @ProfileMethod
    private void freeBlock(BufferBlock allocation) {
        allocation.buffer.close();
        // Mapped pointers go away with the GL buffer, so only fallback host memory is freed here.
        if (allocation.ownsHostMemory) {
            MemoryUtil.nmemFree(allocation.hostPointer);
        }
    }

    private StagingAllocation wrapAllocation(TransientBlockAllocator.Allocation<BufferBlock> allocation) {
        BufferBlock block = allocation.getBlock();
        BufferView view = block.getBuffer().slice(allocation.getOffset(), allocation.getSize());
        // The validity check compares this captured generation with the block's current one; if 3
        // was captured and the block has moved to 4, the allocation is stale.
        int generation = block.generation;

        return new StagingAllocation(view, block.hostPointer + allocation.getOffset(),
                block.ownsHostMemory ? () -> {
                    BufferBlock allocationBlock = allocation.getBlock();
                    long offset = allocation.getOffset();

                    int glId = allocationBlock.buffer.getId();

                    crcProvider.bindIndexed(memoryProperties, bufferTarget, glId);
                    try {
                        crcProvider.mapRangeCopy(bufferTarget, glId, offset, allocationBlock.hostPointer + offset, allocation.getSize());
                    } finally {
                        crcProvider.unbindIndexed(memoryProperties, bufferTarget);
                    }
                } : () -> { }, () -> block.generation == generation
        );
    }

    @Override
    public StagingAllocation allocateBlockSized(long size, long alignment, long minimumAllocation, long elementSize) {
        // The assert is checked only when assertions are enabled.
        assert size <= Integer.MAX_VALUE;
        TransientBlockAllocator.Allocation<BufferBlock> allocation = stagingAllocator.allocate(size, alignment, minimumAllocation, elementSize);
        return wrapAllocation(allocation);
    }

    @Override
    public BufferView allocateRegionSized(long size, long alignment, long minimumAllocation, long elementSize) {
        TransientBlockAllocator.Allocation<BufferBlock> allocation = deviceAllocator.allocate(size, alignment, minimumAllocation, elementSize);
        BufferBlock block = allocation.getBlock();

        return block.getBuffer().slice(allocation.getOffset(), allocation.getSize());
    }

    @Override
    public StagingAllocation allocateSpanSized(long size, long alignment, long minimumAllocation, long elementSize) {
        assert size <= Integer.MAX_VALUE;
        TransientBlockAllocator.Allocation<BufferBlock> allocation = uploadAllocator.allocate(size, alignment, minimumAllocation, elementSize);
        return wrapAllocation(allocation);
    }

    private BufferView uploadCopy(
            List<ByteBuffer> data,
            long alignment,
            long minimumAllocation,
            long elementSize,
            boolean staging
    ) {
        // upload all processing buffers to GPU memory
        long totalSize = 0L;

        // Each buffer's size is rounded up to the alignment before the next is added; with
        // alignment 16, sizes 10 and 20 give 16 and then 36, which rounds to 48.
        for (ByteBuffer buffer : data) {
            totalSize += buffer.remaining();
            totalSize = alignUp(totalSize, alignment);
        }

        // map the buffer to get a pointer to write to
        try (
                StagingAllocation mapped = staging
                ? allocateBlockSized(totalSize, alignment, minimumAllocation, elementSize)
                : allocateSpanSized(totalSize, alignment, minimumAllocation, elementSize)
        ) {
            // Writes go through the host pointer; the allocation is closed when the try ends, and
            // only its buffer view is returned.
            long mappedPtr = mapped.getMappedBufferPointer();
            long offset = 0L;

            // and finally write our buffers to the GPU buffer
            for (ByteBuffer buffer : data) {
                long size = mapped.getBuffer().getSize();
                // Offsets are rounded the same way as totalSize, and each copy is clamped to the
                // space left in the allocation; the loop stops once the offset reaches the end.
                MemoryUtil.memCopy(
                        MemoryUtil.memAddress(buffer), mappedPtr + offset,
                        Math.min(size - offset, buffer.remaining())
                );

                offset += buffer.remaining();
                offset = alignUp(offset, alignment);
                if (offset >= size) break;
            }

            return mapped.getBuffer();
        }
    }

    @Override
    public BufferView allocateFromListSized(@UnknownNullability List<ByteBuffer> data, long alignment, long minimumAllocation, long elementSize) {
        return uploadCopy(data, alignment, minimumAllocation, elementSize, true);
    }

    @Override
    public BufferView allocateCopyListSized(@UnknownNullability List<ByteBuffer> data, long alignment, long minimumAllocation, long elementSize) {
        return uploadCopy(data, alignment, minimumAllocation, elementSize, false);
    }

    private List<BufferView> uploadBatch(List<ByteBuffer> data, long alignment, boolean staging) {
        // Presizing fills the list with nulls so each result can be set at its input index, which
        // keeps output order equal to input order; an empty input returns an empty list.
        ReferenceArrayList<BufferView> uploadedBuffers = new ReferenceArrayList<>(data.size());
        uploadedBuffers.size(data.size());

        // sort required buffers by size, so we can allocate ones in our chunk that will fit
        IntArrayList sortedDataIndices = IntArrayList.toList(IntStream.range(0, data.size()));
        // Indices are sorted by ascending remaining size, so scanning from the end tries the
        // largest buffer first.
        sortedDataIndices.sort((a, b) -> Integer.compare(data.get(a).remaining(), data.get(b).remaining()));

        // select the allocator to use
        TransientBlockAllocator<BufferBlock> allocatorInUse = staging ? stagingAllocator : uploadAllocator;

        // place buffers into the current chunk, trying the largest one that still fits first
        while (!sortedDataIndices.isEmpty()) {
            boolean allocatedAnything = false;
            // Each round places at most one buffer, the largest one that fitsCurrentBlock accepts,
            // and then rescans from the largest remaining.
            for (int i = sortedDataIndices.size() - 1; i >= 0; i--) {
                int bufferIndex = sortedDataIndices.getInt(i);
                ByteBuffer currentBuffer = data.get(bufferIndex);
                if (!allocatorInUse.fitsCurrentBlock(currentBuffer.remaining(), alignment)) {
                    continue;
                }

                sortedDataIndices.removeInt(i);
                try (StagingAllocation view = staging
                        ? allocateBlock(currentBuffer.remaining(), alignment)
                        : allocateSpan(currentBuffer.remaining(), alignment)) {
                    // upload the data to the server
                    MemoryUtil.memCopy(
                            MemoryUtil.memAddress(currentBuffer),
                            view.getMappedBufferPointer(),
                            currentBuffer.remaining()
                    );

                    uploadedBuffers.set(bufferIndex, view.getBuffer());
                }

                allocatedAnything = true;
                break;
            }

            // nothing fits into the current chunk, so allocate the largest remaining buffer on its own
            if (!allocatedAnything) {
                // When nothing fits the current block, the largest remaining buffer, which is at
                // the end of the sorted list, is allocated anyway.
                int bufferIndex = sortedDataIndices.popInt();
                ByteBuffer currentBuffer = data.get(bufferIndex);
                try (StagingAllocation view = staging
                        ? allocateBlock(currentBuffer.remaining(), alignment)
                        : allocateSpan(currentBuffer.remaining(), alignment)) {
                    // upload the data to the server
                    MemoryUtil.memCopy(
                            MemoryUtil.memAddress(currentBuffer),
                            view.getMappedBufferPointer(),
                            currentBuffer.remaining()
                    );

                    uploadedBuffers.set(bufferIndex, view.getBuffer());
                }
            }
        }


        return uploadedBuffers;
    }
    @Override
    public List<BufferView> allocateFromListBatch(@UnknownNullability List<ByteBuffer> data, long alignment) {
        return uploadBatch(data, alignment, true);
    }

    @Override
    public List<BufferView> allocateCopyListBatch(@UnknownNullability List<ByteBuffer> data, long alignment) {
        return uploadBatch(data, alignment, false);
    }

    @Override
    public void close() {
        super.close();
        // Unlike discard, which only enqueues the rotations, close flushes them at once, and each
        // pool is closed only after its rotation has been flushed.
        tracker.flush(
                stagingAllocator.beginRotation(),
                deviceAllocator.beginRotation(),
                uploadAllocator.beginRotation()
        );
        stagingAllocator.close();
        deviceAllocator.close();
        uploadAllocator.close();
    }

    @Override
    public void discard() {
        super.discard();
        // After super.discard, the rotations of the staging, device and upload pools are queued on
        // the tracker rather than applied now.
        tracker.enqueue(
                stagingAllocator.beginRotation(),
                deviceAllocator.beginRotation(),
                uploadAllocator.beginRotation()
        );
    }

    /**
     * ownsHostMemory is true only for the nmemAlloc fallback; bumpGeneration changes generation,
     * and the validity check from wrapAllocation reads it.
     */
    static final class BufferBlock {
        private final GlRhiBuffer buffer;
        private final long hostPointer;
        private final boolean ownsHostMemory;
        private int generation;

        private BufferBlock(GlRhiBuffer buffer, long hostBuffer, boolean fallback) {
            this.buffer = buffer;
            hostPointer = hostBuffer;
            ownsHostMemory = fallback;
        }

        private GlRhiBuffer getBuffer() {
            return buffer;
        }

        private void bumpGeneration() {
            generation++;
        }
    }

    /**
     * Rounds up to a multiple of factor by negating around floorDiv; 37 and 16 give -floorDiv(-37,
     * 16) * 16 = 3 * 16 = 48. A factor of 0 makes floorDiv throw ArithmeticException.
     */
    private static long alignUp(long value, long factor) {
        return -Math.floorDiv(-value, factor) * factor;
    }

}
