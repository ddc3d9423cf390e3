/*
 * Adapts a GPU fence to the TransferFuture interface: waitNanos passes the timeout straight to the
 * fence's awaitCompletion and returns its result.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuFence;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public final class GpuFenceWrapper implements TransferFuture {

    private final GpuFence fence;

    public GpuFenceWrapper(final GpuFence fence) {
        this.fence = fence;
    }

    @Override
    public boolean waitNanos(final long timeoutNs) {
        return this.fence.awaitCompletion(timeoutNs);
    }
}
