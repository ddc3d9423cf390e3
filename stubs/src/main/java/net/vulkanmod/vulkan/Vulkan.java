// Stand-in for VulkanMod's net.vulkanmod.vulkan.Vulkan: the mod is not loaded here, so there is no device.
package net.vulkanmod.vulkan;

import org.lwjgl.vulkan.VkDevice;

public final class Vulkan {
    private static VkDevice device;
    private static long allocator;

    private Vulkan() {
    }

    /** Null: no Vulkan device was created. */
    public static VkDevice getVkDevice() {
        return device;
    }

    public static long getAllocator() {
        return allocator;
    }

    public static void waitIdle() {
        if (device == null) throw new IllegalStateException("VulkanMod is not loaded");
    }
}
