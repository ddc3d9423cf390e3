/*
 * Serves frame-lifetime memory from two block allocators. nativePool hands out plain CPU memory as
 * ByteBuffers, and transientPool hands out slices of persistently mapped Vulkan buffers. The
 * constructor stores the instance in the static activePool field that the static frame hooks use.
 * onFrameBegin queues each non-empty transientPool rotation with its frame number, and
 * reclaimCompletedRotations commits them in order once SubmissionQueue reports the frame complete.
 * Every staging allocation remembers its block's generation and reports itself valid only while
 * that number is unchanged.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.lwjgl.system.MemoryUtil;

/**
 * {@link BufferAllocator} for frame-lifetime uploads.
 *
 * <p>Block rotations are committed after submitted frames complete, so dynamic
 * updates cannot overwrite memory still in use by the GPU.</p>
 */
public final class TransientBufferPool implements BufferAllocator {

    /**
     * The shift is done on an int and then widened, giving blocks of 1,048,576 bytes.
     */
    private static final long BLOCK_SIZE = 1 << 20L;

    private static final long TRANSIENT_ALIGNMENT = 256L;

    private static final BufferDesc TRANSIENT_BUFFER_INFO = BufferDesc.builder()
            .addUsages(BufferUsage.TRANSFER_SRC, BufferUsage.UNIFORM_BUFFER, BufferUsage.VERTEX, BufferUsage.INDEX)
            .memoryType(MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY)
            .persistentMapping(true)
            .build();

    /**
     * Points at the most recently constructed pool. Both static hooks return at once while it is
     * null, such as before construction or after close.
     */
    @Nullable
    private static TransientBufferPool activePool;

    private final TransientBlockAllocator<Long> nativePool = new TransientBlockAllocator<>(
            BLOCK_SIZE,
            16,
            TransientBlockAllocator.BlockAllocator.of(MemoryUtil::nmemAlloc, MemoryUtil::nmemFree));

    private final TransientBlockAllocator<Block> transientPool = new TransientBlockAllocator<>(
            BLOCK_SIZE,
            TRANSIENT_ALIGNMENT,
            TransientBlockAllocator.BlockAllocator.of(this::createTransientBlock, Block::destroy, Block::incrementGeneration));

    /**
     * rotations and frameIds are parallel lists: entry i of one belongs to entry i of the other,
     * oldest first.
     */
    private final ObjectArrayList<TransientBlockAllocator<Block>.Rotation> rotations = new ObjectArrayList<>();
    private final LongArrayList frameIds = new LongArrayList();

    public TransientBufferPool() {
        activePool = this;
    }

    static void onFrameBegin(long frame) {
        TransientBufferPool pool = activePool;

        if (pool == null) {
            return;
        }

        // The native pool is flushed straight away, with no check on frame completion.
        pool.nativePool.flushRotation();

        TransientBlockAllocator<Block>.Rotation rotation = pool.transientPool.beginRotation();

        if (!rotation.isEmpty()) {
            pool.rotations.add(rotation);
            pool.frameIds.add(frame);
        }
    }

    static void reclaimCompletedRotations() {
        TransientBufferPool pool = activePool;

        if (pool == null) {
            return;
        }

        int done = 0;

        // Stops at the first unfinished frame, so rotations commit in queue order. With frames 10,
        // 11 and 12 queued and only 10 and 11 complete, two are committed and removed and 12
        // waits.
        while (done < pool.rotations.size()
                && SubmissionQueue.INSTANCE.isFrameComplete(pool.frameIds.getLong(done))) {
            pool.rotations.get(done).commit();
            done++;
        }

        if (done > 0) {
            pool.rotations.removeElements(0, done);
            pool.frameIds.removeElements(0, done);
        }
    }

    /**
     * Creates one block as a Vulkan buffer sized by the allocator, maps its whole range for
     * writing and records the mapped address. The backend must be a VulkanRhiDevice. A buffer that
     * cannot be mapped is closed before the exception is thrown.
     */
    private Block createTransientBlock(long size) {
        VulkanRhiDevice device = (VulkanRhiDevice) DebugFlags.getInstance().getBackend();

        VkRhiBuffer buffer;

        try {
            buffer = device.createBuffer3(
                    "VulkanMod Transient Buffer",
                    TRANSIENT_BUFFER_INFO.toBuilder().size(size).build());
        } catch (ConfigException exception) {
            throw new IllegalStateException("Invalid transient buffer description", exception);
        }

        ByteBuffer mapped = buffer.mapRange(0L, size, Collections.singleton(BufferMapFlags.WRITE));

        if (mapped == null) {
            buffer.close();
            throw new IllegalStateException("Could not map a transient Vulkan buffer of " + size + " bytes");
        }

        return new Block(buffer, MemoryUtil.memAddress(mapped));
    }

    /**
     * The slice and the write pointer share the same block offset. The release action does
     * nothing, and the validity check compares the generation captured here with the block's
     * current one.
     */
    private StagingAllocation allocateTransient(long size, long alignment, long minimumAllocation, long elementSize) {
        TransientBlockAllocator.Allocation<Block> allocation =
                this.transientPool.allocate(size, alignment, minimumAllocation, elementSize);
        Block block = allocation.getBlock();
        int generation = block.generation;

        return new StagingAllocation(
                block.buffer.slice(allocation.getOffset(), allocation.getSize()),
                block.address + allocation.getOffset(),
                () -> {},
                () -> block.generation == generation);
    }

    @Override
    public ByteBuffer allocateBufferSized(long size, long alignment, long minimumAllocation, long elementSize) {
        TransientBlockAllocator.Allocation<Long> allocation =
                this.nativePool.allocate(size, alignment, minimumAllocation, elementSize);

        return MemoryUtil.memByteBuffer(
                allocation.getBlock() + allocation.getOffset(),
                (int) allocation.getSize());
    }

    @Override
    public StagingAllocation allocateBlockSized(long size, long alignment, long minimumAllocation, long elementSize) {
        return this.allocateTransient(size, alignment, minimumAllocation, elementSize);
    }

    @Override
    public BufferView allocateRegionSized(long size, long alignment, long minimumAllocation, long elementSize) {
        return this.allocateTransient(size, alignment, minimumAllocation, elementSize).getBuffer();
    }

    @Override
    public StagingAllocation allocateSpanSized(long size, long alignment, long minimumAllocation, long elementSize) {
        return this.allocateTransient(size, alignment, minimumAllocation, elementSize);
    }

    @Override
    public BufferView allocateFromListSized(
            @UnknownNullability List<ByteBuffer> data,
            long alignment,
            long minimumAllocation,
            long elementSize) {
        return this.copyDataTransient(data, alignment, minimumAllocation, elementSize);
    }

    @Override
    public BufferView allocateCopyListSized(
            @UnknownNullability List<ByteBuffer> data,
            long alignment,
            long minimumAllocation,
            long elementSize) {
        return this.copyDataTransient(data, alignment, minimumAllocation, elementSize);
    }

    private BufferView copyDataTransient(
            List<ByteBuffer> data,
            long alignment,
            long minimumAllocation,
            long elementSize) {
        // Each buffer's length is added and the running total rounded up to alignment. With
        // alignment 256 and buffers of 100 and 300 bytes, the total goes 256, then 768.
        long totalSize = 0;

        for (ByteBuffer buffer : data) {
            totalSize = alignUp(totalSize + buffer.remaining(), alignment);
        }

        StagingAllocation mapped = this.allocateTransient(totalSize, alignment, minimumAllocation, elementSize);
        long size = mapped.getBuffer().getSize();
        long offset = 0;

        // Copies each buffer from its current position to its aligned offset, stopping once the
        // offset reaches the granted size and clipping the last copy to the space left.
        for (ByteBuffer buffer : data) {
            if (offset >= size) {
                break;
            }

            MemoryUtil.memCopy(
                    MemoryUtil.memAddress(buffer),
                    mapped.getMappedBufferPointer() + offset,
                    Math.min(size - offset, buffer.remaining()));
            offset = alignUp(offset + buffer.remaining(), alignment);
        }

        return mapped.getBuffer();
    }

    @Override
    public List<BufferView> allocateFromListBatch(@UnknownNullability List<ByteBuffer> data, long alignment) {
        return this.createViews(data, alignment);
    }

    @Override
    public List<BufferView> allocateCopyListBatch(@UnknownNullability List<ByteBuffer> data, long alignment) {
        return this.createViews(data, alignment);
    }

    /**
     * Each buffer gets its own allocation, with its remaining length as the minimum allocation and
     * an element size of 1.
     */
    private List<BufferView> createViews(List<ByteBuffer> data, long alignment) {
        ObjectArrayList<BufferView> views = new ObjectArrayList<>(data.size());

        for (ByteBuffer buffer : data) {
            views.add(this.copyDataTransient(Collections.singletonList(buffer), alignment, buffer.remaining(), 1));
        }

        return views;
    }

    @Override
    public void discard() {}

    /**
     * Commits every pending rotation without checking frame completion, then closes both pools and
     * clears activePool so the static hooks stop.
     */
    @Override
    public void close() {
        for (TransientBlockAllocator<Block>.Rotation rotation : this.rotations) {
            rotation.commit();
        }

        this.rotations.clear();
        this.frameIds.clear();
        this.transientPool.close();
        this.nativePool.close();
        activePool = null;
    }

    /**
     * Rounds up to a multiple of factor through a negated floor division: alignUp(300, 256) gives
     * 512, while 0 and 256 stay unchanged.
     */
    private static long alignUp(long value, long factor) {
        return -Math.floorDiv(-value, factor) * factor;
    }

    /**
     * generation starts at 0 and is raised by the callback passed to the transient allocator,
     * which makes earlier StagingAllocations from this block report invalid.
     */
    static final class Block {
        final VkRhiBuffer buffer;
        final long address;
        int generation;

        Block(VkRhiBuffer buffer, long address) {
            this.buffer = buffer;
            this.address = address;
        }

        private void incrementGeneration() {
            this.generation++;
        }

        private void destroy() {
            this.buffer.releaseHandle();
            this.buffer.close();
        }
    }
}
