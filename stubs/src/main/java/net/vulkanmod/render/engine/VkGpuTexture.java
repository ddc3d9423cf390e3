// Stand-in for VulkanMod's net.vulkanmod.render.engine.VkGpuTexture: the game texture backed by a VulkanImage. The
// mod is not loaded here, so no instance exists; the code only calls what is declared.
package net.vulkanmod.render.engine;

import net.minecraft.class_10868;
import net.vulkanmod.vulkan.texture.VulkanImage;

public abstract class VkGpuTexture extends class_10868 {
    public abstract VulkanImage getVulkanImage();
}
