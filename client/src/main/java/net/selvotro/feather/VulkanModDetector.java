/*
 * Reports whether a mod with the id "vulkanmod" is loaded, asking the Fabric loader once at class
 * initialization and caching the answer.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public final class VulkanModDetector {

    private static final boolean VULKAN_MOD_LOADED;

    static {
        VULKAN_MOD_LOADED = FabricLoader.getInstance().isModLoaded("vulkanmod");
    }

    private VulkanModDetector() {
    }

    public static boolean isVulkanModLoaded() {
        return VULKAN_MOD_LOADED;
    }
}
