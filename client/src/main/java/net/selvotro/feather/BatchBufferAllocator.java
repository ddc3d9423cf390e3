package net.selvotro.feather;

import it.unimi.dsi.fastutil.longs.Long2ObjectArrayMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.class_9799;

/**
 * Hands out consecutive regions of one ring buffer. Each region is tracked by its start offset and
 * label until freed.
 */
public class BatchBufferAllocator {

    private final RingBuffer ringBuffer;
    private final Long2ObjectMap<String> labels = new Long2ObjectArrayMap<>();

    public BatchBufferAllocator(final int totalBytes) {
        this.ringBuffer = new RingBuffer(totalBytes);
    }

    public BatchBufferBuilder allocate(final String label, final RenderPipeline3 pipeline, final int maxVertices) {
        // Example: 4 vertices of a 16-byte format need 64 bytes. The product is int arithmetic.
        final int requiredBytes = maxVertices * pipeline.shaderProgramDesc.getFormat().getVertexSize();
        // Read before method_60808 so the spec records where this block starts.
        final long currentOffset = this.ringBuffer.field_52084;
        this.ringBuffer.method_60808(requiredBytes);
        final BatchBufferSpec spec = new BatchBufferSpec(pipeline, this, currentOffset, maxVertices);

        // Keyed by offset, so another block at the same offset replaces this label.
        this.labels.put(currentOffset, label);

        return new BatchBufferBuilder(spec, RhiBridge.toVertexTopology(pipeline.primitiveType), pipeline.shaderProgramDesc.getFormat());
    }

    public void free(final long offset) {
        this.labels.remove(offset);
    }

    public void reset() {
        if (!this.labels.isEmpty()) {
            throw new IllegalStateException("The following blocks were not freed: " + this.labels);
        }

        // Rewinding both fields is reached only when no block is outstanding.
        this.ringBuffer.field_52084 = 0;
        this.ringBuffer.field_52085 = 0;
    }

    public RingBuffer getRingBuffer() {
        return this.ringBuffer;
    }

    public class RingBuffer extends class_9799 {

        public RingBuffer(int bytes) {
            super(bytes);
        }

        @Override
        protected boolean method_60814(int offset) {
            return true;
        }

        public class Allocation extends class_9799.class_9800 {

            private boolean closed = false;

            public Allocation(long l, int i, int j) {
                super(RingBuffer.this, l, i, j);
            }

            /**
             * A second close returns early, so the block is not freed twice.
             */
            public void close() {
                if (this.closed) {
                    return;
                }
                BatchBufferAllocator.this.free(this.field_52089);
                this.closed = true;
            }
        }

    }

}
