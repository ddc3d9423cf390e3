// Stand-in for VulkanMod's net.vulkanmod.vulkan.memory.MemoryTypes: where a buffer's memory lives.
package net.vulkanmod.vulkan.memory;

public enum MemoryTypes {
    GPU_MEM,
    HOST_MEM
}
