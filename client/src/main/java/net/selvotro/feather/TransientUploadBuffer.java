/*
 * Hands out short-lived GPU buffer regions, carved from blocks that each pair a GL buffer with a
 * CPU-side memory area of the same size. Blocks come from a TransientBlockAllocator. discard
 * starts a rotation and queues it on a frame fence queue, while close flushes a final rotation at
 * once and then closes the allocator. Staging allocations are written through the host pointer and
 * later copied into the GL buffer by a callback. The list methods instead map the GL range and
 * copy ByteBuffers straight in. A generation counter on each block lets a staging allocation tell
 * whether its block has moved on.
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

@ProfileClass
@NotNullByDefault
public final class TransientUploadBuffer extends AbstractUploadBuffer {

    private static final BufferDesc bufferInfo = BufferDesc.builder()
                                                           .addUsages(BufferUsage.TRANSFER_SRC, BufferUsage.UNIFORM_BUFFER)
                                                           .memoryType(MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY)
                                                           .build();

    /**
     * GL binding target derived once from the buffer usages and used for every bind, map and
     * unbind below.
     */
    private static final int glTarget = GlBufferOperations.toGlTarget(bufferInfo.getUsage());

    /**
     * The allocator gets the callbacks that create and destroy blocks, plus bumpGeneration. The
     * generation that bumpGeneration raises is what each staging allocation's validity check
     * compares against.
     */
    private final TransientBlockAllocator<Block> allocator2 = new TransientBlockAllocator<>(
            524288L,
            MAX_ALLOCATION,
            TransientBlockAllocator.BlockAllocator.of(this::createBlock, this::destroyBlock, Block::bumpGeneration)
    );

    private final FrameFenceQueue deferredFree;

    public TransientUploadBuffer(GlRhiDevice device) {
        super(device);
        // The queue receives a supplier, so it reads the device's current context when it uses it
        // rather than at construction.
        this.deferredFree = new FrameFenceQueue(device::getCurrentContext);
    }

    @Override
    public void close() {
        super.close();
        // Unlike discard, the rotation is flushed immediately instead of being queued, and only
        // then is the allocator closed.
        this.deferredFree.flush(this.allocator2.beginRotation());
        this.allocator2.close();
    }

    @ProfileMethod
    private Block createBlock(long size) {
        GlRhiBuffer buffer = this.device.createBuffer2("OpenGL Transient Buffer", bufferInfo.toBuilder().size(size).build());
        // Host memory matches the GL buffer's size, so an allocation offset addresses the same
        // range in both. destroyBlock frees it explicitly.
        long hostPtr = MemoryUtil.nmemAlloc(size);
        return new Block(buffer, hostPtr);
    }

    @ProfileMethod
    private void destroyBlock(Block block) {
        block.buffer.close();
        MemoryUtil.nmemFree(block.hostPointer);
    }

    @Override
    public StagingAllocation allocateBlockSized(long size, long alignment, long minimumAllocation, long elementSize) {
        // Only enforced when assertions are enabled.
        assert size <= Integer.MAX_VALUE;

        TransientBlockAllocator.Allocation<Block> allocation = this.allocator2.allocate(size, alignment, minimumAllocation, elementSize);
        Block block = allocation.getBlock();

        BufferView view = block.getBuffer().slice(allocation.getOffset(), allocation.getSize());
        // Captured at allocation time. The validity callback returns false once the block's
        // generation has changed.
        int generation = block.generation;

        return new StagingAllocation(
                view,
                block.hostPointer + allocation.getOffset(),
                () -> {
                    Block allocationBlock = allocation.getBlock();
                    long offset = allocation.getOffset();
                    int glId = allocationBlock.buffer.getId();
                    this.crcProvider.bindIndexed(this.memoryProperties, glTarget, glId);
                    try {
                        this.crcProvider.mapRangeCopy(glTarget, glId, offset, allocationBlock.hostPointer + offset, allocation.getSize());
                    } finally {
                        this.crcProvider.unbindIndexed(this.memoryProperties, glTarget);
                    }
                },
                () -> block.generation == generation
        );
    }

    @Override
    public BufferView allocateRegionSized(long size, long alignment, long minimumAllocation, long elementSize) {
        TransientBlockAllocator.Allocation<Block> allocation = this.allocator2.allocate(size, alignment, minimumAllocation, elementSize);
        Block block = allocation.getBlock();
        return block.getBuffer().slice(allocation.getOffset(), allocation.getSize());
    }

    @Override
    public StagingAllocation allocateSpanSized(long size, long alignment, long minimumAllocation, long elementSize) {
        return this.allocateBlockSized(size, alignment, minimumAllocation, elementSize);
    }

    @Override
    public BufferView allocateFromListSized(@UnknownNullability List<ByteBuffer> data, long alignment, long minimumAllocation, long elementSize) {
        return this.allocateCopyListSized(data, alignment, minimumAllocation, elementSize);
    }

    @Override
    public BufferView allocateCopyListSized(@UnknownNullability List<ByteBuffer> data, long alignment, long minimumAllocation, long elementSize) {
        // Rounds the running total up after each buffer so every buffer starts aligned. For
        // example, sizes 5 and 3 with alignment 4 give 5→8, then 11→12, so 12 bytes are requested.
        long totalSize = 0;
        for (ByteBuffer datum : data) {
            totalSize += datum.remaining();
            totalSize = alignUp(totalSize, alignment);
        }

        BufferView bufferSlice = this.allocateRegion(totalSize, alignment);
        GlRhiBuffer glBuffer = (GlRhiBuffer) bufferSlice.getBuffer();
        int glId = glBuffer.getId();

        this.crcProvider.bindIndexed(this.memoryProperties, glTarget, glId);
        try {
            // Copies each buffer at the same aligned offsets used to compute totalSize. The
            // finally block invalidates and unbinds even if a copy fails.
            long ptr = this.crcProvider.mapRangeLong(glTarget, glId, bufferSlice.getOffset(), bufferSlice.getSize(), 38);
            long offset = 0;
            for (ByteBuffer buffer : data) {
                MemoryUtil.memCopy(MemoryUtil.memAddress(buffer), ptr + offset, buffer.remaining());
                offset += buffer.remaining();
                offset = alignUp(offset, alignment);
            }
        } finally {
            this.crcProvider.invalidateRange(glTarget, glId);
            this.crcProvider.unbindIndexed(this.memoryProperties, glTarget);
        }

        return bufferSlice;
    }

    private static long alignUp(long value, long factor) {
        // Rounds up through negated floor division. With value 5 and factor 4, floorDiv(-5, 4) is
        // -2, giving 2*4 = 8, while exact multiples stay unchanged. A factor of 0 throws
        // ArithmeticException.
        return -Math.floorDiv(-value, factor) * factor;
    }

    @Override
    public List<BufferView> allocateFromListBatch(@UnknownNullability List<ByteBuffer> data, long alignment) {
        return this.allocateCopyListBatch(data, alignment);
    }

    @Override
    public List<BufferView> allocateCopyListBatch(@UnknownNullability List<ByteBuffer> data, long alignment) {
        ReferenceArrayList<BufferView> uploadedBuffers = new ReferenceArrayList<>(data.size());
        // Fills the list with nulls to the input's size so results can be stored by original index
        // while buffers are processed out of order.
        uploadedBuffers.size(data.size());

        IntArrayList sortedDataIndices = IntArrayList.toList(IntStream.range(0, data.size()));

        // Sorts ascending by remaining bytes, so scanning from the end tries the largest buffers
        // first.
        sortedDataIndices.sort((indexA, indexB) -> Integer.compare(data.get(indexA).remaining(), data.get(indexB).remaining()));

        while (!sortedDataIndices.isEmpty()) {
            boolean allocatedAnything = false;

            // Each pass places at most one buffer: the largest one that still fits the current
            // block.
            for (int i = sortedDataIndices.size() - 1; i >= 0; i--) {
                int bufferIndex = sortedDataIndices.getInt(i);
                ByteBuffer currentBuffer = data.get(bufferIndex);

                if (!this.allocator2.fitsCurrentBlock(currentBuffer.remaining(), alignment)) {
                    continue;
                }

                // Removes the index before allocating so the outer loop shrinks by one on every
                // pass.
                sortedDataIndices.removeInt(i);
                BufferView bufferSlice = this.allocateRegion(currentBuffer.remaining(), alignment);
                GlRhiBuffer glBuffer = (GlRhiBuffer) bufferSlice.getBuffer();
                int glId = glBuffer.getId();

                uploadedBuffers.set(bufferIndex, bufferSlice);
                this.crcProvider.bindIndexed(this.memoryProperties, glTarget, glId);
                try {
                    long ptr = this.crcProvider.mapRangeLong(glTarget, glId, bufferSlice.getOffset(), bufferSlice.getSize(), 38);
                    MemoryUtil.memCopy(MemoryUtil.memAddress(currentBuffer), ptr, bufferSlice.getSize());
                } finally {
                    this.crcProvider.invalidateRange(glTarget, glId);
                    this.crcProvider.unbindIndexed(this.memoryProperties, glTarget);
                }

                allocatedAnything = true;
                break;
            }

            // If nothing fits the current block, the largest remaining buffer is taken from the
            // list's end and allocated regardless of fit. The loop therefore always makes
            // progress.
            if (!allocatedAnything) {
                int bufferIndex = sortedDataIndices.popInt();
                ByteBuffer currentBuffer = data.get(bufferIndex);
                BufferView bufferSlice = this.allocateRegion(currentBuffer.remaining(), alignment);
                GlRhiBuffer glBuffer = (GlRhiBuffer) bufferSlice.getBuffer();
                int glId = glBuffer.getId();

                uploadedBuffers.set(bufferIndex, bufferSlice);
                this.crcProvider.bindIndexed(this.memoryProperties, glTarget, glId);
                try {
                    long ptr = this.crcProvider.mapRangeLong(glTarget, glId, bufferSlice.getOffset(), bufferSlice.getSize(), 38);
                    MemoryUtil.memCopy(MemoryUtil.memAddress(currentBuffer), ptr, bufferSlice.getSize());
                } finally {
                    this.crcProvider.invalidateRange(glTarget, glId);
                    this.crcProvider.unbindIndexed(this.memoryProperties, glTarget);
                }
            }
        }

        return uploadedBuffers;
    }

    @Override
    public void discard() {
        super.discard();
        // Starts a new rotation and hands it to the fence queue instead of releasing it at once.
        this.deferredFree.enqueue(this.allocator2.beginRotation());
    }

    /**
     * Pairs a GL buffer with its host memory. The generation starts at 0 and only ever increases
     * through bumpGeneration.
     */
    static final class Block {

        private final GlRhiBuffer buffer;
        private final long hostPointer;
        private int generation;

        private Block(GlRhiBuffer buffer, long hostBuffer) {
            this.buffer = buffer;
            this.hostPointer = hostBuffer;
        }

        private GlRhiBuffer getBuffer() {
            return this.buffer;
        }

        private void bumpGeneration() {
            this.generation++;
        }

    }

}
