// Stand-in for VulkanMod's net.vulkanmod.vulkan.queue.Queue: a device queue, and the queue family indices found for
// the device.
package net.vulkanmod.vulkan.queue;

import org.lwjgl.vulkan.VkQueue;

public abstract class Queue {
    private static final QueueFamilyIndices QUEUE_FAMILIES = new QueueFamilyIndices();

    private final VkQueue queue;

    protected Queue(VkQueue queue) {
        this.queue = queue;
    }

    public static QueueFamilyIndices getQueueFamilies() {
        return QUEUE_FAMILIES;
    }

    public VkQueue vkQueue() {
        return this.queue;
    }

    /** -1 until a device has been picked. */
    public static class QueueFamilyIndices {
        public int graphicsFamily = -1;
    }
}
