package net.selvotro.feather;

import java.util.EnumSet;

/**
 * A memory arena for sub-allocating aligned regions inside a larger buffer.
 */
public class BufferArena implements AutoCloseable {


    private final GlBuffer storage;
    private final long size;
    private final long alignment;

    private long offset = 0;

    public BufferArena(
            StateManager state,
            BufferTarget target,
            long size,
            EnumSet<BufferStorageFlag> flags,
            long alignment
    ) {
        this.storage = GlBuffer.create(state, target, size, flags, null);
        this.size = size;
        this.alignment = alignment;
    }

    /**
     * Allocates a {@link GlBufferView} of the specified size
     *
     * @param length Amount of memory to allocate from the arena in bytes
     * @return A view of the allocated region
     * @throws OutOfMemoryError If there isn't enough space in the arena
     */
    public GlBufferView allocate(long length) {
        // Rounds the offset up to the alignment: offset 300 with alignment 256 gives 512. An
        // alignment of 0 throws ArithmeticException.
        long aligned = (offset + alignment - 1) / alignment * alignment;
        // The check runs before the offset moves, so a failed allocation leaves the arena
        // unchanged.
        if (aligned + length > size) throw new OutOfMemoryError("Arena overflow");

        GlBufferView view = new GlBufferView(storage, aligned, length);
        offset = aligned + length;

        return view;
    }

    /**
     * Resets the current offset of the arena
     */
    public void reset() {
        // Views handed out earlier stay valid objects, but later allocations reuse and overwrite
        // their regions.
        this.offset = 0;
    }

    public GlBuffer getStorage() {
        return storage;
    }

    @Override
    public void close() {
        this.storage.close();
    }
}
