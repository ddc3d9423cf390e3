package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract render backend used by the render graph. Concrete implementations supply the
 * per-phase data and the scopes between consecutive data.
 */
public abstract class RenderBackend implements AutoCloseable {
    public abstract void flush();

    public abstract GlobalUniformData createCommandList(RenderPhase phase);
    /**
     * currentData may be null. lastSubmittedData is required.
     */
    public abstract GlobalUniformScope createBarrier(GlobalUniformData lastSubmittedData, @Nullable GlobalUniformData currentData);
}
