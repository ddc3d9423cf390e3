package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point for running under VulkanMod.
 * <p>
 * When no Vulkan backend is available, Wish's own rendering is turned off and the {@link DebugFlags} is bound to a
 * headless device instead.
 */
public final class VulkanModIntegration {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("VulkanModRhi");

    /**
     * Set only by initialize. Before that call, isWishRenderingActive reports true.
     */
    private static boolean wishRenderingDisabled;

    private VulkanModIntegration() {
    }

    public static void initialize() {
        GpuDevice2 backend = findVulkanBackend();

        if (backend == null) {
            LOGGER.warn("VulkanMod is installed and Wish has no renderer for it yet; Wish's own rendering is off");
            wishRenderingDisabled = true;
            // Binding a headless device still leaves DebugFlags initialized, so code that needs a
            // device keeps working while Wish's own rendering is off.
            DebugFlags.initialize("Headless (VulkanMod)", new GpuDeviceImpl(RenderBackend2.VULKAN));
            return;
        }

        DebugFlags.initialize("Vulkan (VulkanMod adapter)", backend);
    }

    /**
     * Whether Wish's own rendering is active.
     */
    public static boolean isWishRenderingActive() {
        return !wishRenderingDisabled;
    }

    /**
     * The Vulkan {@link GpuDevice2}, routed through VulkanMod, or {@code null} if it cannot be created.
     */
    @Nullable
    private static GpuDevice2 findVulkanBackend() {
        return VulkanModBridge.createDevice();
    }
}
