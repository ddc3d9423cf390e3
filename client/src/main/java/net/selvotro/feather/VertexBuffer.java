/*
 * Bump allocator over a class_9799 buffer that hands out LinearBufferBuilders by byte offset.
 * allocate reads field_52084 as the new block's offset, advances it with method_60808(size), and
 * records the offset with a name in activeAddresses. Closing an AllocatedSlice removes that entry.
 * reset logs any entries still present, clears them, and zeroes field_52084 and field_52085, so
 * space is reclaimed only as a whole, never per block.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.Long2ObjectArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.class_9799;

@FeatureFlag
public class VertexBuffer {

    private static final NamedPreconditions logger = Assertions.assertThat("LinearBufferPool");
    private final Allocator allocator;
    private final Long2ObjectMap<String> activeAddresses = new Long2ObjectArrayMap<>();

    public VertexBuffer() {
        // Default capacity is 1024 * 512 = 524288.
        this(1024 * 512);
    }

    public VertexBuffer(final int capacity) {
        this.allocator = new Allocator(capacity);
    }

    @MethodMarker
    public LinearBufferBuilder allocate(final String name, final RenderPipeline2 pipeline, final int count) {
        // For count 100 and a vertex size of 32, the size is 3200 bytes. The BufferAllocation
        // receives count, a number of vertices, not bytes.
        final int size = count * pipeline.shader.getFormat().getVertexSize();
        final long offset = this.allocator.field_52084;
        this.allocator.method_60808(size);

        final BufferAllocation allocation = new BufferAllocation(pipeline, this, offset, count);
        // Keyed by offset, so a count of 0 leaves the next allocation at the same offset, and that
        // entry's name replaces this one.
        this.activeAddresses.put(offset, name);
        return new LinearBufferBuilder(allocation, pipeline.renderMode.vertexFormat, pipeline.shader.getFormat());
    }

    public void release(final long offset) {
        this.activeAddresses.remove(offset);
    }

    @MethodMarker
    public void reset() {
        if (!this.activeAddresses.isEmpty()) {
            logger.logFormat("The following blocks were not freed: {}", this.activeAddresses);
            this.activeAddresses.clear();
        }
        this.allocator.field_52084 = 0L;
        this.allocator.field_52085 = 0L;
    }

    public Allocator getAllocator() {
        return this.allocator;
    }

    public class Allocator extends class_9799 {

        public Allocator(final int capacity) {
            super(capacity);
        }

        @Override
        protected boolean method_60814(int size) {
            return true;
        }

        public class AllocatedSlice extends class_9799.class_9800 {

            private boolean closed = false;

            public AllocatedSlice(final long offset, final int size, final int extra) {
                Allocator.this.super(offset, size, extra);
            }

            /**
             * The closed flag makes repeated close calls no-ops, so release runs at most once,
             * keyed by field_52089.
             */
            @Override
            public void close() {
                if (this.closed) return;
                VertexBuffer.this.release(this.field_52089);
                this.closed = true;
            }

        }
    }
}
