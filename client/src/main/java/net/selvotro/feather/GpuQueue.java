/*
 * Declares a GPU queue contract: record Vulkan command buffers, wait on and signal semaphores with
 * timeline values and stage masks, submit, create transfer futures and destroy with a completion
 * callback.
 */
package net.selvotro.feather;

import org.lwjgl.vulkan.VkCommandBuffer;

public interface GpuQueue {

    void submit();
    void waitSemaphore(long semaphoreHandle, long timelineValue, long stageMask);
    void executeCommands(VkCommandBuffer commandBuffer);
    void signalSemaphore(long semaphoreHandle, long timelineValue, long stageMask);

    int getQueueFamilyIndex();
    TransferFuture createTransferFuture();

    void destroy(Runnable completeCallback);

}
