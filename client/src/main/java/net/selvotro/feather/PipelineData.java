/*
 * Pairs a render pass with the data it draws.
 */
package net.selvotro.feather;

public class PipelineData<T> {
    public RenderPass2<T> pipeline;
    public T data;

    public PipelineData(RenderPass2<T> pipeline, T data) {
        this.pipeline = pipeline;
        this.data = data;
    }

    /**
     * Unchecked casts, so a mismatched type only fails later, when data is read.
     */
    void set(RenderPass2<?> pipeline, Object data) {
        this.pipeline = (RenderPass2<T>) pipeline;
        this.data = (T) data;
    }
}
