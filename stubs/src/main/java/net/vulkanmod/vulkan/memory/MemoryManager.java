// Stand-in for VulkanMod's net.vulkanmod.vulkan.memory.MemoryManager: the code only hooks it (mixin target).
package net.vulkanmod.vulkan.memory;

public final class MemoryManager {
    private MemoryManager() {
    }
}
