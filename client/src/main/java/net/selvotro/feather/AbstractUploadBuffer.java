/*
 * Hands out direct ByteBuffers over native memory taken from a TransientBlockAllocator whose
 * blocks are allocated with MemoryUtil.nmemAlloc and freed with nmemFree, starting at 512 KiB with
 * 16-byte alignment. allocateBufferSized turns each allocation's block address plus offset into a
 * buffer of the allocation's size. discard calls flushRotation on the allocator, and close closes
 * it.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.system.MemoryUtil;

@ApiStatus.Internal
@NotNullByDefault
public abstract class AbstractUploadBuffer implements BufferAllocator {

    protected static final long INITIAL_SIZE = 512 * 1024;
    protected static final long ALIGNMENT = 16L;
    /**
     * Long.highestOneBit(Long.MAX_VALUE) is 2^62, the largest power of two a positive long can
     * hold.
     */
    protected static final long MAX_ALLOCATION = Long.highestOneBit(Long.MAX_VALUE);


    private final TransientBlockAllocator<Long> allocator;

    protected final GlRhiDevice device;
    protected final GlBufferOperations crcProvider;
    protected final GlStateSnapshot memoryProperties;


    AbstractUploadBuffer(GlRhiDevice device) {
        this.device = device;
        this.crcProvider = device.getDsaFactory().bufferOperations();
        this.memoryProperties = device.getStateManager();

        TransientBlockAllocator.BlockAllocator<Long> blockAllocator = TransientBlockAllocator.BlockAllocator.of(MemoryUtil::nmemAlloc, MemoryUtil::nmemFree);
        this.allocator = new TransientBlockAllocator<>(INITIAL_SIZE, ALIGNMENT, blockAllocator);
    }

    @Override
    public ByteBuffer allocateBufferSized(long size, long alignment, long minAllocation, long sizeMultiple) {
        // memByteBuffer takes an int capacity, so the line below casts the allocation size to int.
        assert size <= Integer.MAX_VALUE;

        TransientBlockAllocator.Allocation<Long> allocation = this.allocator.allocate(size, alignment, minAllocation, sizeMultiple);
        // The allocator's Long block is a native base address, so block plus offset is the address
        // where this allocation starts.
        return MemoryUtil.memByteBuffer(allocation.getBlock() + allocation.getOffset(), (int) allocation.getSize());
    }

    @Override
    public void discard() {
        this.allocator.flushRotation();
    }

    @Override
    public void close() {
        this.allocator.close();
    }

}
