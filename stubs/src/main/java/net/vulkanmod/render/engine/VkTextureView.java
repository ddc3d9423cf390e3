// Stand-in for VulkanMod's net.vulkanmod.render.engine.VkTextureView: the game texture view of a VkGpuTexture. The
// mod is not loaded here; the code only hooks it (mixin target).
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class VkTextureView extends GpuTextureView {
}
