// Stand-in for VulkanMod's net.vulkanmod.vulkan.device.DeviceManager: the mod is not loaded, so there is no graphics queue.
package net.vulkanmod.vulkan.device;

import net.vulkanmod.vulkan.queue.GraphicsQueue;

public final class DeviceManager {
    private static GraphicsQueue graphicsQueue;

    private DeviceManager() {
    }

    /** Null: no device was created. */
    public static GraphicsQueue getGraphicsQueue() {
        return graphicsQueue;
    }
}
