package net.selvotro.feather;

import net.vulkanmod.vulkan.Vulkan;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK11;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkPhysicalDeviceFeatures2;
import org.lwjgl.vulkan.VkPhysicalDeviceVulkan12Features;

/**
 * Whether VulkanMod's device offers the timeline semaphores Wish's renderer waits and signals on.
 * Asked of the device's physical device once; no device means no.
 */
public final class VulkanFeatureEnabler {
    private static Boolean enabled;

    private VulkanFeatureEnabler() {}

    public static boolean isEnabled() {
        if (enabled == null) {
            enabled = query();
        }
        return enabled;
    }

    private static boolean query() {
        VkDevice device = Vulkan.getVkDevice();
        if (device == null) return false;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkPhysicalDeviceVulkan12Features vulkan12 = VkPhysicalDeviceVulkan12Features.calloc(stack).sType$Default();
            VkPhysicalDeviceFeatures2 features = VkPhysicalDeviceFeatures2.calloc(stack).sType$Default().pNext(vulkan12);
            VK11.vkGetPhysicalDeviceFeatures2(device.getPhysicalDevice(), features);
            return vulkan12.timelineSemaphore();
        }
    }
}
