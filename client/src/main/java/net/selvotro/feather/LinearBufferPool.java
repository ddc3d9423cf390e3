package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import it.unimi.dsi.fastutil.longs.Long2ObjectArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.class_9799;

/**
 * Linear memory pool that hands out vertex buffer blocks one after another until it is reset.
 */
@ProfileClass
public class LinearBufferPool {
    private static final FeatherAssert LOGGER = Assertions.forName("LinearBufferPool");

    private final BufferStorage storage;
    /**
     * Maps each live block's start offset to its id. Anything still here at reset is reported as
     * leaked.
     */
    private final Long2ObjectMap<String> activeBlocks = new Long2ObjectArrayMap<>();

    private final StringBuilder dumpBuilder = new StringBuilder();

    public LinearBufferPool() {
        // 512 KiB (524,288 bytes) by default.
        this(512 * 1024);
    }

    /**
     * @param size the capacity, in bytes, initially reserved for vertex(or otherwise) buffers
     */
    public LinearBufferPool(int size) {
        this.storage = new BufferStorage(size);
    }

    /**
     * Reserves a block at the next offset in the buffer and returns a writer for it.
     *
     * @param id       identifier for matching a segment to a group (ex: chunk section)
     * @param pipeline which pipeline will use this block
     * @param capacity the number of vertices capacity
     * @return {@link VertexBufferWriter}
     */
    @ProfileMethod
    public VertexBufferWriter allocate(String id, RenderPipeline3 pipeline, int capacity) {
        checkLeakThreshold();

        // Bytes are vertices times vertex size; for example, 100 vertices of 32 bytes reserve
        // 3,200.
        int size = capacity * pipeline.shaderProgramDesc.getFormat().getVertexSize();
        // The block offset is taken before method_60808 is called with the new size.
        long blockOffset = this.storage.field_52084;

        this.storage.method_60808(size);

        VertexBufferBinding block = new VertexBufferBinding(pipeline, this, blockOffset, capacity);

        this.activeBlocks.put(blockOffset, id);

        return new VertexBufferWriter(block, RhiBridge.toVertexTopology(pipeline.primitiveType), pipeline.shaderProgramDesc.getFormat());
    }

    void removeBlock(long offset) {
        this.activeBlocks.remove(offset);
    }

    /**
     * Resets the allocation buffer.
     */
    @ProfileMethod
    public void reset() {
        // Blocks still registered at reset were never closed. They are reported and forgotten, and
        // their offsets are reused.
        if (!this.activeBlocks.isEmpty()) {
            reportLeaks();
            this.activeBlocks.clear();
        }

        this.storage.field_52084 = 0;
        this.storage.field_52085 = 0;
    }

    /**
     * Logs the blocks that were not freed; when there are many, only the first ones are written
     * out through the {@link #dumpBuilder}.
     */
    private void reportLeaks() {
        int threshold = 32;

        // Below 32 blocks the whole map is logged. Otherwise only the first 32 are logged, one
        // "{offset:id}" per line.
        if (this.activeBlocks.size() < threshold) {
            LOGGER.fail("The following blocks were not freed: {}", this.activeBlocks);

            return;
        }

        // dumpBuilder is reused across calls, so it is emptied first.
        this.dumpBuilder.setLength(0);

        ObjectIterator<Long2ObjectMap.Entry<String>> iter =
                this.activeBlocks.long2ObjectEntrySet().iterator();

        for (int i = 0; i < threshold && iter.hasNext(); i++) {
            Long2ObjectMap.Entry<String> entry = iter.next();

            this.dumpBuilder.append('{');
            this.dumpBuilder.append(entry.getLongKey());
            this.dumpBuilder.append(':');
            this.dumpBuilder.append(entry.getValue());
            this.dumpBuilder.append('}');
            this.dumpBuilder.append('\n');
        }

        LOGGER.fail("The following blocks were not freed: {}", this.dumpBuilder.toString());
    }

    /**
     * Check if the threshold is exceeded and trigger the emergency reset.
     */
    private void checkLeakThreshold() {
        // 128 MiB (134,217,728). Past it the pool reports through Assertions.fail and calls reset,
        // so writers handed out earlier share offsets with new blocks.
        int threshold = 1024 * 1024 * 128;

        if (this.storage.field_52084 > threshold) {
            Assertions.fail("Detected a serious buffer pool memory leak");

            reset();
        }
    }

    public BufferStorage getStorage() {
        return storage;
    }

    class BufferStorage extends class_9799 {

        public BufferStorage(int i) {
            super(i);
        }

        @Override
        public boolean method_60814(int i) {
            return true;
        }

        /**
         * Inner class of BufferStorage, which is itself an inner class of the pool, so close can
         * reach LinearBufferPool.this.
         */
        public class BufferBlock extends class_9799.class_9800 {

            private boolean closed = false;

            public BufferBlock(long offset, int capacity, int generation) {
                super(BufferStorage.this, offset, capacity, generation);
            }

            public void close() {
                // Only the first close removes the entry keyed by field_52089, so a second close
                // cannot remove a block that later took the same offset.
                if (this.closed) {
                    return;
                }

                LinearBufferPool.this.removeBlock(this.field_52089);

                this.closed = true;
            }
        }
    }
}
