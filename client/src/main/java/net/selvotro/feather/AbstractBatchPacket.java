package net.selvotro.feather;

/**
 * Adds nothing of its own; it only forwards the executor and allowed phases to PhaseBatcher.
 */
public abstract class AbstractBatchPacket<BatchData extends BatchEntry> extends PhaseBatcher<BatchData> {

    protected AbstractBatchPacket(RenderGraphExecutor renderGraphExecutor, RenderPhase... allowedRegionTypes) {
        super(renderGraphExecutor, allowedRegionTypes);
    }
}
