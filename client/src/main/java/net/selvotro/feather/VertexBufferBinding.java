/*
 * Immutable holder that pairs a render pipeline with a LinearBufferPool, a starting byte offset in
 * it, and a maximum vertex count.
 */
package net.selvotro.feather;

class VertexBufferBinding {

    public final RenderPipeline3 pipeline;
    public final LinearBufferPool owner;
    public final long byteOffset;
    public final int maxVertexCount;

    public VertexBufferBinding(RenderPipeline3 pipeline, LinearBufferPool owner, long byteOffset, int maxVertexCount) {
        this.pipeline = pipeline;
        this.owner = owner;
        this.byteOffset = byteOffset;
        this.maxVertexCount = maxVertexCount;
    }

}
