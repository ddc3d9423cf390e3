// Stand-in for VulkanMod's net.vulkanmod.render.engine.VkGpuDevice: the game GPU device on Vulkan. The mod is not
// loaded here, so no instance exists.
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.systems.GpuDevice;

import net.vulkanmod.vulkan.texture.VulkanImage;

public abstract class VkGpuDevice extends GpuDevice {
    public abstract VkGpuTexture gpuTextureFromVulkanImage(VulkanImage image);
}
