/*
 * Declares the OpenGL-side hooks: building a buffer allocator for a given GlRhiDevice and creating
 * transfer futures.
 */
package net.selvotro.feather.rhi.environment;

import net.selvotro.feather.BufferAllocator;
import net.selvotro.feather.GlRhiDevice;
import net.selvotro.feather.TransferFuture;

public interface RhiOpenGlDriver {
    BufferAllocator createBufferAllocator(GlRhiDevice device);
    TransferFuture createTransferFuture();
}
