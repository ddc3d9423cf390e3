/*
 * Declares what the RHI needs from a Vulkan host: result checking, access to queues and command
 * buffers, buffer allocators and per-frame hooks. The defaults describe a plain driver, with frame
 * sync on, two frames in flight, no compute, debug markers or debug mode, no framebuffer command
 * buffer, no open host pass, and frame hooks that do nothing. Implementations override only the
 * points where their host differs. describeResult turns a VkResult code into its name for error
 * messages.
 */
package net.selvotro.feather.rhi.environment;

import net.selvotro.feather.BufferAllocator;
import net.selvotro.feather.DebugGroups;
import net.selvotro.feather.GpuQueue;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDevice;

public interface RhiVulkanDriver {
    /**
     * The last argument names the failed action; implementations decide what a non-success result
     * does, and MinecraftRhiVulkanDriver throws.
     */
    void checkResult(VkDevice device, int result, String s);

    DebugGroups getCapabilities();

    BufferAllocator createRenderContext();

    GpuQueue getPrimaryResourceProvider();

    GpuQueue getSecondaryResourceProvider();

    GpuQueue getTransferResourceProvider();

    VkCommandBuffer getPrimaryCommandBuffer();

    boolean isHeadless();

    default boolean usesFrameSync() {
        return true;
    }

    default int getFramesInFlight() {
        return 2;
    }

    default boolean supportsCompute() {
        return false;
    }

    default boolean supportsDebugMarkers() {
        return false;
    }

    default void onFrameEnd() {}

    /**
     * A null return means no command buffer is available for these attachments, so callers must
     * check before recording.
     */
    default @Nullable VkCommandBuffer acquireFramebufferCommandBuffer(
            long colorAtt,
            int colorFormat,
            long depthAtt,
            int depthFormat
    ) {
        return null;
    }

    default void onFrameStart() {
    }

    default boolean isDebugEnabled() {
        return false;
    }

    /** Whether the host is recording inside a render pass of its own; a plain driver has none. */
    default boolean isHostPassOpen() {
        return false;
    }

    /**
     * Maps VkResult integers to their Vulkan names: small positive values are status codes,
     * negative values are errors, and the ±1000xxxxxx values fall in the extension-numbered range.
     */
    static String describeResult(int vkResult) {
        return switch(vkResult) {
            case 0 ->                                  "VK_SUCCESS";
            case 1 ->                                  "VK_NOT_READY";
            case 2 ->                                  "VK_TIMEOUT";
            case 3 ->                                  "VK_EVENT_SET";
            case 4 ->                                  "VK_EVENT_RESET";
            case 5 ->                                  "VK_INCOMPLETE";
            case -1 ->                                 "VK_ERROR_OUT_OF_HOST_MEMORY";
            case -2 ->                                 "VK_ERROR_OUT_OF_DEVICE_MEMORY";
            case -3 ->                                 "VK_ERROR_INITIALIZATION_FAILED";
            case -4 ->                                 "VK_ERROR_DEVICE_LOST";
            case -5 ->                                 "VK_ERROR_MEMORY_MAP_FAILED";
            case -6 ->                                 "VK_ERROR_LAYER_NOT_PRESENT";
            case -7 ->                                 "VK_ERROR_EXTENSION_NOT_PRESENT";
            case -8 ->                                 "VK_ERROR_FEATURE_NOT_PRESENT";
            case -9 ->                                 "VK_ERROR_INCOMPATIBLE_DRIVER";
            case -10 ->                                "VK_ERROR_TOO_MANY_OBJECTS";
            case -11 ->                                "VK_ERROR_FORMAT_NOT_SUPPORTED";
            case -12 ->                                "VK_ERROR_FRAGMENTED_POOL";

            case -13 ->                                "VK_ERROR_UNKNOWN";
            case -1000069000 ->                        "VK_ERROR_OUT_OF_POOL_MEMORY";
            case -1000072003 ->                        "VK_ERROR_INVALID_EXTERNAL_HANDLE";
            case -1000161000 ->                        "VK_ERROR_FRAGMENTATION";
            case -1000257000 ->
                                                       "VK_ERROR_INVALID_OPAQUE_CAPTURE_ADDRESS";

            case -1000000000 ->                        "VK_ERROR_SURFACE_LOST_KHR";
            case -1000000001 ->                        "VK_ERROR_NATIVE_WINDOW_IN_USE_KHR";
            case 1000001003 ->                         "VK_SUBOPTIMAL_KHR";
            case -1000001004 ->                        "VK_ERROR_OUT_OF_DATE_KHR";
            // Unlisted codes fall back to hex, with negative values printed as 32-bit two's
            // complement: 6 gives "0x6" and -14 gives "0xFFFFFFF2".
            default ->                                 String.format("0x%X", vkResult);
        };
    }
}
