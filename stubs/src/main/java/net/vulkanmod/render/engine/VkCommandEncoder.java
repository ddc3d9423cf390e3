// Stand-in for VulkanMod's net.vulkanmod.render.engine.VkCommandEncoder: the game command encoder on Vulkan. The mod
// is not loaded here; the code only hooks it (mixin target).
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.systems.CommandEncoder;

public abstract class VkCommandEncoder extends CommandEncoder {
}
