/*
 * Supplies the OpenGL RHI layer with two objects. The first is a buffer allocator chosen by device
 * capability. The second is transfer futures built from fences that come from the current render
 * device's command encoder.
 */
package net.selvotro.feather.renderer.rhi.bridge.opengl;

import com.mojang.blaze3d.systems.CommandEncoder;

import net.selvotro.feather.BufferAllocator;
import net.selvotro.feather.GlRhiDevice;
import net.selvotro.feather.GpuFenceWrapper;
import net.selvotro.feather.RenderSystemHelper;
import net.selvotro.feather.StreamingBufferAllocator;
import net.selvotro.feather.TransferFuture;
import net.selvotro.feather.TransientUploadBuffer;
import net.selvotro.feather.rhi.environment.RhiOpenGlDriver;

public class MinecraftRhiOpenGlDriver implements RhiOpenGlDriver {
    @Override
    public BufferAllocator createBufferAllocator(final GlRhiDevice backend) {
        // Uses the streaming allocator when the device supports persistently mapped buffers, and
        // falls back to transient upload buffers otherwise.
        return backend.getCapabilities().supportsPersistentMapping()
                ? new StreamingBufferAllocator(backend)
                : new TransientUploadBuffer(backend);
    }

    @Override
    public TransferFuture createTransferFuture() {
        // Each call builds a new command encoder from RenderSystemHelper.getDevice(), so a device
        // must already exist when a transfer future is requested.
        final CommandEncoder commandEncoder = RenderSystemHelper.getDevice().createCommandEncoder();
        // The fence created from that encoder is wrapped in a GpuFenceWrapper, which is returned
        // as the TransferFuture.
        return new GpuFenceWrapper(commandEncoder.createFence());
    }
}
