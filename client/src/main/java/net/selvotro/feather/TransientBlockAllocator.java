/*
 * Hands out offset ranges within blocks created by a BlockAllocator and recycles those blocks by
 * rotation. allocate draws from obtainBlock or obtainSpecialBlock, which both record the block as
 * used this rotation; beginRotation moves those lists into a Rotation and calls retire on each
 * block, and commit appends them to the free lists stamped with the rotation count at commit time.
 * Because stamps only grow and blocks are taken from the end or removed in place, each free list
 * stays sorted by stamp, which lets releaseExpired stop at the first kept entry. Blocks of an
 * uncommitted Rotation are neither reused nor destroyed by this class.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

/**
 * Transiently allocates memory out of pre-allocated blocks that are
 * obtained from and returned to an underlying allocator.
 * <p>
 * This allocator uses a linear allocation strategy. Offsets are allocated
 * sequentially inside the current block while it has enough space.
 * If the requested allocation size / alignment is larger than the block's
 * defined ones, the allocation is guaranteed to have a dedicated block, not
 * shared with any other allocations.
 * <p>
 * It does not support partial frees of the allocated elements. Instead, a
 * rotation retires all blocks used since the previous rotation; once the
 * rotation is committed they return to the free block pool. Free blocks that
 * stay unused for {@link #KEPT_ROTATIONS} rotations are returned to the
 * underlying allocator.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class TransientBlockAllocator<T> implements AutoCloseable {

    private static final RhiAssert assertions = RhiAssert.forName("RhiTransientBlockAllocator");
    // A committed free block is destroyed at the first beginRotation whose count exceeds its stamp
    // by more than this: a block stamped 100 survives rotation 400 and is destroyed on reaching
    // 401.
    static final int KEPT_ROTATIONS = 300;
    private final long blockSize;
    private final long maxAlignment;

    private final BlockAllocator<T> allocator;
    private final Consumer<T> onBlockUse;

    // specialBlocks and specialSizes are parallel lists, as are each free list with its sizes and
    // rotation stamps; every add and removal touches all lists of a group at the same index.
    private final ReferenceArrayList<T> specialBlocks = new ReferenceArrayList<>();
    private final LongArrayList specialSizes = new LongArrayList();
    private final ReferenceArrayList<T> usedBlocks = new ReferenceArrayList<>();
    private final ReferenceArrayList<T> freeBlocks = new ReferenceArrayList<>();
    private final LongArrayList freeBlockRotations = new LongArrayList();

    private final ReferenceArrayList<T> freeSpecialBlocks = new ReferenceArrayList<>();
    private final LongArrayList freeSpecialSizes = new LongArrayList();
    private final LongArrayList freeSpecialRotations = new LongArrayList();

    private final Rotation emptyRotation = new Rotation(null, null, null);

    // Null before the first allocation and after each beginRotation; currentOffset is the next
    // unused byte in it.
    private @Nullable T currentBlock;
    private long currentOffset = 0;
    private long rotation;

    // Counts created minus destroyed blocks, so blocks in use, retired or free all count.
    private long liveBlockCount;

    public TransientBlockAllocator(long blockSize, long maxAlignment, BlockAllocator<T> allocator) {
        this(blockSize, maxAlignment, allocator, t -> {
        });
    }

    public TransientBlockAllocator(long blockSize, long maxAlignment, BlockAllocator<T> allocator, Consumer<T> onBlockUse) {
        this.blockSize = blockSize;
        this.maxAlignment = maxAlignment;
        this.allocator = allocator;
        this.onBlockUse = onBlockUse;
    }

    /**
     * Flushes the current rotation and destroys all remaining free blocks.
     */
    @Override
    public void close() {
        flushRotation();
        // Long.MAX_VALUE treats every stamp as expired, destroying all free blocks.
        releaseExpired(Long.MAX_VALUE);
    }

    public void flushRotation() {
        this.beginRotation().commit();
    }

    public Rotation beginRotation() {
        // Dropping the current block and setting the offset to blockSize keeps later allocations
        // from appending to a block that is about to be retired.
        this.currentBlock = null;
        this.currentOffset = blockSize;

        rotation += 1;
        // Expiry runs before this rotation's used blocks are moved, and since they are not in the
        // free lists they cannot be destroyed here.
        releaseExpired(rotation - KEPT_ROTATIONS);

        if (usedBlocks.isEmpty() && specialBlocks.isEmpty()) {
            // The shared empty Rotation holds only nulls, so its commit does nothing.
            return this.emptyRotation;
        }

        ReferenceArrayList<T> blocksUsedThisRotation = null;
        if (!usedBlocks.isEmpty()) {
            // Cloning lets the Rotation own the list while usedBlocks is cleared and reused for
            // the next rotation.
            blocksUsedThisRotation = usedBlocks.clone();
            usedBlocks.clear();

            blocksUsedThisRotation.forEach(allocator::retire);
        }

        ReferenceArrayList<T> specialBlocksUsedThisRotation = null;
        LongArrayList specialSizesUsedThisRotation = null;
        if (!specialBlocks.isEmpty()) {
            specialBlocksUsedThisRotation = specialBlocks.clone();
            specialSizesUsedThisRotation = specialSizes.clone();

            specialBlocks.clear();
            specialSizes.clear();

            specialBlocksUsedThisRotation.forEach(allocator::retire);
        }

        return new Rotation(blocksUsedThisRotation, specialBlocksUsedThisRotation, specialSizesUsedThisRotation);
    }

    private void releaseExpired(long oldestKeptRotation) {
        int numJustExpiredBlocks = 0;
        // Scans from the oldest stamp and stops at the first kept one; the destroyed prefix is
        // then cut from each parallel list in one call.
        for (; numJustExpiredBlocks < freeBlocks.size(); numJustExpiredBlocks++) {
            long rotation = freeBlockRotations.getLong(numJustExpiredBlocks);

            if (rotation >= oldestKeptRotation) {
                break;
            }

            freeBlock(freeBlocks.get(numJustExpiredBlocks));
        }

        if (numJustExpiredBlocks > 0) {
            freeBlocks.removeElements(0, numJustExpiredBlocks);
            freeBlockRotations.removeElements(0, numJustExpiredBlocks);
        }

        numJustExpiredBlocks = 0;
        for (; numJustExpiredBlocks < freeSpecialBlocks.size(); numJustExpiredBlocks++) {
            long rotation = freeSpecialRotations.getLong(numJustExpiredBlocks);

            if (rotation >= oldestKeptRotation) {
                break;
            }

            freeBlock(freeSpecialBlocks.get(numJustExpiredBlocks));
        }

        if (numJustExpiredBlocks > 0) {
            freeSpecialBlocks.removeElements(0, numJustExpiredBlocks);
            freeSpecialSizes.removeElements(0, numJustExpiredBlocks);
            freeSpecialRotations.removeElements(0, numJustExpiredBlocks);
        }
    }

    private T allocateBlock(long size) {
        liveBlockCount++;

        return allocator.create(size);
    }

    private void freeBlock(T block) {
        liveBlockCount--;

        allocator.destroy(block);
    }

    @Contract(pure = true)
    public boolean fitsSingleBlock(long size, long alignment) {
        return size <= blockSize
                && alignment <= this.maxAlignment;
    }

    @Contract(pure = true)
    public boolean fitsCurrentBlock(long size, long alignment) {
        // With no current block, any request that fits a single block counts as fitting, because
        // allocate starts a fresh block at offset 0.
        if (currentBlock == null && fitsSingleBlock(size, alignment)) {
            return true;
        }

        // alignUp rounds up to a multiple of alignment: offset 10 with alignment 16 gives 16. An
        // alignment of 0 makes floorDiv throw ArithmeticException.
        long alignedOffset = alignUp(currentOffset, alignment);

        return size <= blockSize - alignedOffset
                && alignment <= maxAlignment;
    }

    private T obtainBlock() {
        T block;
        // Reuses the most recently freed block, leaving older stamps at the front for
        // releaseExpired; onBlockUse runs for both reused and new blocks.
        if (freeBlocks.isEmpty()) {
            block = allocateBlock(blockSize);
        } else {
            block = freeBlocks.pop();
            freeBlockRotations.popLong();
        }
        onBlockUse.accept(block);
        usedBlocks.add(block);

        return block;
    }

    private T obtainSpecialBlock(long size) {
        // Capacity is the next power of two, so requests of 100 and 120 both need 128 and can
        // share a recycled block; only an exact capacity match is reused, newest first.
        long capacity = roundUpCapacity(size);
        T block = null;

        for (int i = freeSpecialBlocks.size() - 1; i >= 0; i--) {
            if (freeSpecialSizes.getLong(i) == capacity) {
                block = freeSpecialBlocks.remove(i);
                freeSpecialSizes.removeLong(i);
                freeSpecialRotations.removeLong(i);
                break;
            }
        }

        if (block == null) {
            block = allocateBlock(capacity);
        }

        onBlockUse.accept(block);

        specialBlocks.add(block);
        specialSizes.add(capacity);

        return block;
    }

    public Allocation<T> allocate(long size, long alignment, long minimumAllocation, long elementSize) {
        if (alignment > maxAlignment) {
            assertions.throwIllegalState("Alignment requirement over maximum supported alignment");
        }

        // A request of exactly blockSize takes a whole regular block without touching the current
        // block; larger ones get a special block whose Allocation reports the requested size, not
        // the rounded capacity.
        if (size == blockSize) {
            return new Allocation<>(obtainBlock(), 0, blockSize);
        }
        if (!fitsSingleBlock(size, alignment)) {
            return new Allocation<>(obtainSpecialBlock(size), 0, size);
        } else {
            if (currentBlock == null) {
                currentBlock = obtainBlock();
                currentOffset = 0;
            }

            if (fitsCurrentBlock(size, alignment)) {
                long alignedOffset = alignUp(currentOffset, alignment);
                currentOffset = alignedOffset + size;
                return new Allocation<>(currentBlock, alignedOffset, size);
            } else {
                // When only minimumAllocation fits, the rest of the block is handed out in whole
                // elements, so the returned size can be smaller than requested. Example: blockSize
                // 1024, offset 1000, alignment 8, size 64, minimum 16 and elementSize 4 give
                // offset 1000 and size 24, filling the block.
                if (fitsCurrentBlock(minimumAllocation, alignment)) {
                    long alignedOffset = alignUp(currentOffset, alignment);

                    long allocatedSize = ((blockSize - alignedOffset) / elementSize) * elementSize;
                    currentOffset = alignedOffset + allocatedSize;
                    return new Allocation<>(currentBlock, alignedOffset, allocatedSize);
                } else {
                    T newBlock = obtainBlock();
                    // The block with more room stays current: at offset 1000 a 100-byte request
                    // makes the new block current at offset 100, while at offset 50 a 1000-byte
                    // request leaves the old block current with 974 bytes free and gives the new
                    // block to this allocation alone.
                    if (currentOffset > size) {
                        currentBlock = newBlock;
                        currentOffset = size;
                    }
                    return new Allocation<>(newBlock, 0, size);
                }
            }
        }
    }

    // Returns size when it is already a power of two, else the next one up: 100 gives 64, doubled
    // to 128; 0 stays 0.
    static long roundUpCapacity(long size) {
        long capacity = Long.highestOneBit(size);

        return capacity == size ? size : (capacity << 1);
    }

    private static long alignUp(long value, long factor) {
        return -Math.floorDiv(-value, factor) * factor;
    }

    public long getBlockSize() {
        return blockSize;
    }

    public long getMaxAlignment() {
        return maxAlignment;
    }

    public long getLiveBlockCount() {
        return liveBlockCount;
    }

    public interface BlockAllocator<T> {

        T create(long size);

        void destroy(T vmaVirtualBlock);

        /**
         * Called by beginRotation for each block leaving use, before commit makes it reusable; the
         * default does nothing.
         */
        default void retire(T vmaVirtualBlock) {}

        /**
         * Two-argument form with a retire that does nothing.
         */
        static <T> BlockAllocator<T> of(LongFunction<T> alloc, Consumer<T> free) {
            return of(alloc, free, vmaVirtualBlock -> {});
        }

        static <T> BlockAllocator<T> of(LongFunction<T> alloc, Consumer<T> free, Consumer<T> retire) {
            return new BlockAllocator<T>() {
                @Override
                public T create(long size) {
                    return alloc.apply(size);
                }

                @Override
                public void destroy(T vmaVirtualBlock) {
                    free.accept(vmaVirtualBlock);
                }

                @Override
                public void retire(T vmaVirtualBlock) {
                    retire.accept(vmaVirtualBlock);
                }
            };
        }
    }

    // Holds the blocks retired by one beginRotation call until commit moves them to the owner's
    // free lists.
    public class Rotation {

        private @Nullable ReferenceArrayList<T> retiredBlocks;
        private @Nullable ReferenceArrayList<T> retiredSpecialBlocks;
        private @Nullable LongArrayList retiredSpecialSizes;

        /**
         * True for the empty rotation and after commit, which nulls the fields.
         */
        public boolean isEmpty() {
            return retiredBlocks == null && retiredSpecialBlocks == null;
        }

        /**
         * Stamps with the owner's rotation count at commit time, not at begin time, so a later
         * commit delays expiry; nulling the fields keeps a second commit from adding the blocks
         * twice.
         */
        public void commit() {
            TransientBlockAllocator<T> owner = TransientBlockAllocator.this;

            if (retiredBlocks != null) {
                Iterator<T> iterator = this.retiredBlocks.iterator();

                while (iterator.hasNext()) {
                    T vmaVirtualBlock = iterator.next();

                    owner.freeBlocks.add(vmaVirtualBlock);
                    owner.freeBlockRotations.add(owner.rotation);
                }

                this.retiredBlocks = null;
            }

            if (retiredSpecialBlocks != null && retiredSpecialSizes != null) {
                for (int i = 0; i < retiredSpecialBlocks.size(); i++) {
                    owner.freeSpecialBlocks.add(retiredSpecialBlocks.get(i));
                    owner.freeSpecialSizes.add(retiredSpecialSizes.getLong(i));
                    owner.freeSpecialRotations.add(owner.rotation);
                }

                this.retiredSpecialBlocks = null;
                this.retiredSpecialSizes = null;
            }
        }

        private Rotation(
                @Nullable ReferenceArrayList<T> blocksUsedThisRotation,
                @Nullable ReferenceArrayList<T> specialBlocksUsedThisRotation,
                @Nullable LongArrayList specialSizesUsedThisRotation
        ) {
            this.retiredBlocks = blocksUsedThisRotation;
            this.retiredSpecialBlocks = specialBlocksUsedThisRotation;
            this.retiredSpecialSizes = specialSizesUsedThisRotation;
        }
    }

    public static final class Allocation<T> {

        private final T block;
        private final long offset;
        private final long size;

        public Allocation(T block, long offset, long size) {
            this.block = block;
            this.offset = offset;
            this.size = size;
        }

        public T getBlock() {
            return this.block;
        }

        public long getOffset() {
            return this.offset;
        }

        public long getSize() {
            return this.size;
        }

        /**
         * Value equality on offset, size and the block's own equals; hashCode combines the same
         * three fields.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof Allocation)) return false;
            final Allocation<?> other = (Allocation<?>) o;
            if (this.getOffset() != other.getOffset()) return false;
            if (this.getSize() != other.getSize()) return false;
            final Object this$block = this.getBlock();
            final Object other$block = other.getBlock();
            if (this$block == null ? other$block != null : !(this$block).equals(other$block))
                return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $offset = this.getOffset();
            result = result * PRIME + (int) ($offset >>> 32 ^ $offset);
            final long $size = this.getSize();
            result = result * PRIME + (int) ($size >>> 32 ^ $size);
            final Object $block = this.getBlock();
            result = result * PRIME + ($block == null ? 43 : $block.hashCode());
            return result;
        }

        public String toString() {
            return "RhiTransientBlockAllocator.Allocation(block=" + this.getBlock() + ", offset=" + this.getOffset() + ", size=" + this.getSize() + ")";
        }
    }
}
