// Stand-in for VulkanMod's net.vulkanmod.vulkan.queue.GraphicsQueue: the queue graphics work is submitted to.
package net.vulkanmod.vulkan.queue;

import org.lwjgl.vulkan.VkQueue;

public class GraphicsQueue extends Queue {
    public GraphicsQueue(VkQueue queue) {
        super(queue);
    }
}
