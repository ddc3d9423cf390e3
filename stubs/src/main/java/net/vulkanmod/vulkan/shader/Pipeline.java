// Stand-in for VulkanMod's net.vulkanmod.vulkan.shader.Pipeline: a graphics pipeline; the code only names the type.
package net.vulkanmod.vulkan.shader;

public abstract class Pipeline {
}
