// Stand-in for VulkanMod's net.vulkanmod.render.engine.VkGpuBuffer: the game buffer backed by a VulkanMod Buffer at an
// offset. The mod is not loaded here, so no instance exists.
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.buffers.GpuBuffer;

import net.vulkanmod.vulkan.memory.buffer.Buffer;

public abstract class VkGpuBuffer extends GpuBuffer {
    int offset;

    public abstract Buffer getBuffer();
}
