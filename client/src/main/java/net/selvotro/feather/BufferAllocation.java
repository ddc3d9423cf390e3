/*
 * Fixed description of one block handed out by a VertexBuffer: the pipeline it serves, the owning
 * pool, its byte offset, and capacity, which allocate sets to a vertex count and
 * LinearBufferBuilder enforces.
 */
package net.selvotro.feather;

public class BufferAllocation {

    public final RenderPipeline2 source;
    public final VertexBuffer pool;
    public final long offset;
    public final int capacity;

    public BufferAllocation(final RenderPipeline2 source, final VertexBuffer pool, final long offset, final int capacity) {
        this.source = source;
        this.pool = pool;
        this.offset = offset;
        this.capacity = capacity;
    }
}
