/*
 * Adapts the RHI's Vulkan driver contract to VulkanMod's renderer. The primary queue and primary
 * command buffer come from the SubmissionQueue singleton, while framebuffer command buffers and
 * the per-frame viewport and render-state resets go through VulkanModBridge. Before handing out
 * the primary command buffer, it ends the bridge's current pass. Several interface defaults are
 * overridden: frame sync is off, six frames are in flight, and compute, debug markers and debug
 * mode are all reported as on.
 */
package net.selvotro.feather.renderer.rhi.bridge.vulkan;

import static org.lwjgl.vulkan.VK10.VK_SUCCESS;

import net.selvotro.feather.BufferAllocator;
import net.selvotro.feather.DebugGroups;
import net.selvotro.feather.GpuQueue;
import net.selvotro.feather.rhi.environment.RhiVulkanDriver;
import net.selvotro.feather.SubmissionQueue;
import net.selvotro.feather.TransientBufferPool;
import net.selvotro.feather.VulkanModBridge;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDevice;

public class MinecraftRhiVulkanDriver implements RhiVulkanDriver {
    @Override
    public void checkResult(VkDevice device, int result, String action) {
        // Any code other than VK_SUCCESS throws, positive status codes such as VK_NOT_READY
        // included; for result -4 and action "submit" the message reads "submit:
        // VK_ERROR_DEVICE_LOST".
        if (result != VK_SUCCESS) {
            throw new IllegalStateException(action + ": " + RhiVulkanDriver.describeResult(result));
        }
    }

    @Override
    public DebugGroups getCapabilities() {
        return DebugGroups.SharedCapabilities.INSTANCE;
    }

    @Override
    public BufferAllocator createRenderContext() {
        // Each call builds a new pool instead of returning a shared one.
        return new TransientBufferPool();
    }

    @Override
    public GpuQueue getPrimaryResourceProvider() {
        return SubmissionQueue.INSTANCE;
    }

    @Override
    public GpuQueue getSecondaryResourceProvider() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public GpuQueue getTransferResourceProvider() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public VkCommandBuffer getPrimaryCommandBuffer() {
        // endPass runs first, so recording into the returned buffer does not land inside a pass
        // the bridge left open.
        VulkanModBridge.endPass();
        return SubmissionQueue.INSTANCE.primaryCommandBuffer();
    }

    @Override
    public boolean isHeadless() {
        return false;
    }

    @Override
    public @Nullable VkCommandBuffer acquireFramebufferCommandBuffer(long colorAtt, int colorFormat, long depthAtt, int depthFormat) {
        // The bridge's result is passed through unchanged and may be null, as the annotation
        // allows.
        return VulkanModBridge.prepareCommandBuffer(colorAtt, colorFormat, depthAtt, depthFormat);
    }

    @Override
    public boolean isHostPassOpen() {
        // VulkanMod's renderer has a pass bound while it records one.
        net.vulkanmod.vulkan.Renderer renderer = net.vulkanmod.vulkan.Renderer.getInstance();
        // The null check short-circuits, so isRecording and getBoundRenderPass are reached only
        // when an instance exists.
        return renderer != null && net.vulkanmod.vulkan.Renderer.isRecording() && renderer.getBoundRenderPass() != null;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public void onFrameStart() {
        VulkanModBridge.resetViewportAndScissor();
    }

    @Override
    public boolean usesFrameSync() {
        // Overrides the interface default of true.
        return false;
    }

    @Override
    public boolean supportsDebugMarkers() {
        return true;
    }

    @Override
    public boolean supportsCompute() {
        return true;
    }

    @Override
    public int getFramesInFlight() {
        // Overrides the interface default of 2.
        return 6;
    }

    @Override
    public void onFrameEnd() {
        VulkanModBridge.resetRenderState();
    }

}
