package net.selvotro.feather;

/**
 * Adds nothing of its own; it only forwards the executor and allowed phases to BatchedRenderTask.
 */
public abstract class AbstractBatchPacket<BatchData extends BatchEntry> extends BatchedRenderTask<BatchData> {

    protected AbstractBatchPacket(RenderGraphExecutor renderGraphExecutor, RenderPhase... allowedRegionTypes) {
        super(renderGraphExecutor, allowedRegionTypes);
    }
}
