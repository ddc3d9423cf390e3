// Stand-in for VulkanMod's net.vulkanmod.vulkan.VRenderSystem: render state (culling, depth bias) kept as set.
package net.vulkanmod.vulkan;

public final class VRenderSystem {
    private static boolean cull = true;
    private static boolean depthBiasEnabled;
    private static float depthBiasConstant;
    private static float depthBiasSlope;

    private VRenderSystem() {
    }

    public static void disableCull() {
        cull = false;
    }
}
