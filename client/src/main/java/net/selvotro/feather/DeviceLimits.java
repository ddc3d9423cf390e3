/*
 * Reads a Vulkan physical device's limits once, at construction, and reports them through getters,
 * most of them implementing DeviceCapabilities. The constructor makes a single properties query,
 * copies each limit it needs into a final primitive field, and computes the derived values: the
 * highest sample count, the square viewport size and the driver match flag. Feature flags and the
 * API version are fixed constants, not read from the device. Nothing changes after construction,
 * so every getter just returns a stored or constant value.
 */
package net.selvotro.feather;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK11;
import org.lwjgl.vulkan.VK12;
import org.lwjgl.vulkan.VkPhysicalDevice;
import org.lwjgl.vulkan.VkPhysicalDeviceDriverProperties;
import org.lwjgl.vulkan.VkPhysicalDeviceLimits;
import org.lwjgl.vulkan.VkPhysicalDeviceProperties;
import org.lwjgl.vulkan.VkPhysicalDeviceProperties2;

public final class DeviceLimits implements DeviceCapabilities {

    private final int maxImageDimension1D;
    private final int maxImageDimension2D;
    private final int maxImageDimension3D;
    private final int maxImageDimensionCube;
    private final int maxImageArrayLayers;
    private final int maxPerStageSampledImages;
    private final float maxSamplerLodBias;

    private final int maxFramebufferWidth;
    private final int maxFramebufferHeight;
    private final int maxColorAttachments;
    private final int maxRenderTargetDimension2D;
    /**
     * Holds a single VK_SAMPLE_COUNT bit, the highest one in the colour sample mask, not the mask
     * itself.
     */
    private final int framebufferSampleCounts;

    private final int maxVertexInputAttributes;
    private final int maxVertexInputBindingStride;

    private final int maxSampledImagesPerStage;

    private final int maxUniformBufferRange;
    private final long minUniformBufferOffsetAlignment;
    private final int maxDescriptorSetUniformBuffers;
    private final float maxSamplerAnisotropy;
    private final int maxViewportSize;
    private final int maxFramebufferLayers;
    private final int maxVertexInputBindings;
    private final int maxDescriptorSetStorageBuffers;

    /**
     * Set from three checks: the device type, the vendor ID and the driver ID.
     */
    private final boolean usesKnownDriver;

    public DeviceLimits(VkPhysicalDevice physicalDevice) {
        // The stack frame is popped when the try block ends, so the structs are only read inside
        // it and each value is copied into a field first.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkPhysicalDeviceProperties2 properties2 =
                    VkPhysicalDeviceProperties2.calloc(stack).sType$Default();
            VkPhysicalDeviceDriverProperties driverProps =
                    VkPhysicalDeviceDriverProperties.calloc(stack).sType$Default();
            // Linking driverProps through pNext lets the one properties query below fill the
            // driver ID as well as the core properties and limits.
            properties2.pNext(driverProps);

            // This is the Vulkan 1.1 entry point, so the device must support it; it fills
            // properties2 and the chained driverProps together.
            VK11.vkGetPhysicalDeviceProperties2(physicalDevice, properties2);

            VkPhysicalDeviceProperties props = properties2.properties();
            VkPhysicalDeviceLimits limits = props.limits();

            this.maxImageDimension1D = limits.maxImageDimension1D();
            this.maxImageDimension2D = limits.maxImageDimension2D();
            this.maxImageDimension3D = limits.maxImageDimension3D();
            this.maxImageDimensionCube = limits.maxImageDimensionCube();
            this.maxImageArrayLayers = limits.maxImageArrayLayers();
            // Both this field and maxSampledImagesPerStage read
            // maxPerStageDescriptorSampledImages, so getMaxTextureUnits and
            // getMaxSampledImagesPerStage report the same number.
            this.maxPerStageSampledImages =
                    limits.maxPerStageDescriptorSampledImages();
            this.maxSamplerLodBias = limits.maxSamplerLodBias();

            this.maxFramebufferWidth = limits.maxFramebufferWidth();
            this.maxFramebufferHeight = limits.maxFramebufferHeight();
            this.maxColorAttachments = limits.maxColorAttachments();
            // Reads the same limit as maxImageDimension2D; getMaxRenderbufferSize reports it.
            this.maxRenderTargetDimension2D = limits.maxImageDimension2D();
            // For example, a mask with the 1, 2, 4 and 8 bits set (15) stores
            // VK_SAMPLE_COUNT_8_BIT.
            this.framebufferSampleCounts = highestSampleCount(
                    limits.framebufferColorSampleCounts());

            this.maxVertexInputAttributes = limits.maxVertexInputAttributes();
            this.maxVertexInputBindingStride =
                    limits.maxVertexInputBindingStride();

            this.maxSampledImagesPerStage =
                    limits.maxPerStageDescriptorSampledImages();

            this.maxUniformBufferRange = limits.maxUniformBufferRange();
            this.minUniformBufferOffsetAlignment =
                    limits.minUniformBufferOffsetAlignment();
            this.maxDescriptorSetUniformBuffers =
                    limits.maxDescriptorSetUniformBuffers();
            this.maxSamplerAnisotropy = limits.maxSamplerAnisotropy();
            // The smaller of the two viewport dimensions, so a square viewport of this size fits.
            this.maxViewportSize = Math.min(limits.maxViewportDimensions(0), limits.maxViewportDimensions(1));
            this.maxFramebufferLayers = limits.maxFramebufferLayers();
            this.maxVertexInputBindings = limits.maxVertexInputBindings();
            this.maxDescriptorSetStorageBuffers = limits.maxDescriptorSetStorageBuffers();

            // Driver ID 14 is MoltenVK.
            this.usesKnownDriver =
                    props.deviceType() ==
                        VK10.VK_PHYSICAL_DEVICE_TYPE_INTEGRATED_GPU &&
                            props.vendorID() == 0x8086 &&
                            driverProps.driverID() == 14;
        }
    }

    /**
     * Checks the candidates from 64 down to 1 and returns the first bit set in the mask, so the
     * result is the largest supported count. Because each Vulkan sample count bit equals its
     * count, the result is also the count itself.
     */
    private static int highestSampleCount(int sampleCountFlags) {
        int[] candidates = {
                VK10.VK_SAMPLE_COUNT_64_BIT,
                VK10.VK_SAMPLE_COUNT_32_BIT,
                VK10.VK_SAMPLE_COUNT_16_BIT,
                VK10.VK_SAMPLE_COUNT_8_BIT,
                VK10.VK_SAMPLE_COUNT_4_BIT,
                VK10.VK_SAMPLE_COUNT_2_BIT,
                VK10.VK_SAMPLE_COUNT_1_BIT
        };
        for (int n : candidates) {
            if ((sampleCountFlags & n) != 0) return n;
        }
        // Reached only when no candidate bit is set, for example on a zero mask, so the caller
        // always gets at least single sampling.
        return VK10.VK_SAMPLE_COUNT_1_BIT;
    }

    /* Features */

    public boolean supportsWideLines() {
        // This flag and the four after it are fixed answers; the device's feature struct is never
        // queried.
        return false;
    }

    public boolean supportsIndependentBlend() {
        return false;
    }

    public boolean supportsMultiViewport() {
        return false;
    }

    public boolean supportsDepthClamp() {
        return true;
    }

    public boolean supportsSamplerAnisotropy() {
        return true;
    }

    public int getApiVersion() {
        // A fixed constant, not the apiVersion the device reports in its properties.
        return VK12.VK_API_VERSION_1_2;
    }

    /* Images */

    public int getMaxImageDimension1D() {
        return maxImageDimension1D;
    }

    @Override
    public int getMaxTextureSize() {
        return maxImageDimension2D;
    }

    @Override
    public int getMax3dTextureSize() {
        return maxImageDimension3D;
    }

    @Override
    public int getMaxCubeMapSize() {
        return maxImageDimensionCube;
    }

    @Override
    public int getMaxArrayLayers() {
        return maxImageArrayLayers;
    }

    @Override
    public int getMaxTextureUnits() {
        return maxPerStageSampledImages;
    }

    @Override
    public float getMaxLod() {
        return maxSamplerLodBias;
    }

    /* Framebuffer */

    @Override
    public int getMaxFramebufferWidth() {
        return maxFramebufferWidth;
    }

    @Override
    public int getMaxFramebufferHeight() {
        return maxFramebufferHeight;
    }

    @Override
    public int getMaxColorAttachments() {
        return maxColorAttachments;
    }

    @Override
    public int getMaxRenderbufferSize() {
        // The renderbuffer limit is reported from the 2D image dimension limit read in the
        // constructor.
        return maxRenderTargetDimension2D;
    }

    public int getFramebufferSampleCounts() {
        // Returns one bit value, for example 8, rather than a mask of every supported count.
        return framebufferSampleCounts;
    }

    /* Pipeline */

    @Override
    public int getMaxVertexAttributes() {
        return maxVertexInputAttributes;
    }

    public int getMaxVertexInputBindingStride() {
        return maxVertexInputBindingStride;
    }

    public int getMaxSampledImagesPerStage() {
        return maxSampledImagesPerStage;
    }

    /* Descriptors */

    @Override
    public int getMaxUniformBufferSize() {
        return maxUniformBufferRange;
    }

    @Override
    public long getUniformBufferAlignment() {
        // The value is long because Vulkan's VkDeviceSize is 64-bit; uniform buffer offsets passed
        // to Vulkan must be multiples of it.
        return minUniformBufferOffsetAlignment;
    }

    @Override
    public int getMaxUniformBufferBindings() {
        return maxDescriptorSetUniformBuffers;
    }

    @Override
    public float getMaxAnisotropy() {
        return maxSamplerAnisotropy;
    }

    @Override
    public int getMaxViewportSize() {
        // Returns the smaller viewport dimension, for example 16384 when the limits are 16384 by
        // 32768.
        return maxViewportSize;
    }

    /**
     * Vulkan has no separate draw buffer limit; every color attachment is a draw target.
     */
    @Override
    public int getMaxDrawBuffers() {
        return maxColorAttachments;
    }

    @Override
    public int getMaxFramebufferLayers() {
        return maxFramebufferLayers;
    }

    @Override
    public int getMaxVertexBindings() {
        return maxVertexInputBindings;
    }

    @Override
    public int getMaxStorageBufferBindings() {
        return maxDescriptorSetStorageBuffers;
    }

    /* Core Vulkan always has compute shaders, storage buffers and persistently mappable memory;
     * debug labels and multi-draw-indirect are optional and not queried, so they read false. */
    @Override
    public boolean supportsComputeShaders() {
        return true;
    }

    @Override
    public boolean supportsStorageBuffers() {
        return true;
    }

    @Override
    public boolean supportsDebugLabels() {
        return false;
    }

    @Override
    public boolean supportsPersistentMapping() {
        return true;
    }

    @Override
    public boolean supportsMultiDrawIndirect() {
        return false;
    }

    /* Driver workarounds */

    /**
     * Whether the physical device is an Intel integrated GPU driven through MoltenVK.
     *
     * @return true for an integrated Intel GPU on the MoltenVK driver, otherwise false
     */
    public boolean usesKnownDriverFlag() {
        // Computed once in the constructor and never recomputed.
        return usesKnownDriver;
    }
}
