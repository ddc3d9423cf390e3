/*
 * Fixed settings for one BatchBufferBuilder: its pipeline, the allocator whose ring buffer it
 * writes to, its start offset in that buffer, and the vertex cap that claimVertex enforces.
 */
package net.selvotro.feather;

public class BatchBufferSpec {
    public final RenderPipeline3 renderType;
    public final BatchBufferAllocator bufferStorage;
    public final long startOffset;
    public final int maxVertices;

    public BatchBufferSpec(RenderPipeline3 renderType, BatchBufferAllocator bufferStorage, long startOffset, int maxVertices) {
        this.renderType = renderType;
        this.bufferStorage = bufferStorage;
        this.startOffset = startOffset;
        this.maxVertices = maxVertices;
    }
}
