// Stand-in for VulkanMod's net.vulkanmod.vulkan.texture.VulkanImage: a Vulkan image's handles, size, format and
// layout, kept as given. The mod is not loaded here, so freeing and layout barriers record nothing.
package net.vulkanmod.vulkan.texture;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;

public class VulkanImage {
    public final String name;
    public final int format;
    public final int mipLevels;
    public final int width;
    public final int height;
    public final int formatSize;
    public final int usage;
    public final int arrayLayers = 1;
    public final int viewType = VK10.VK_IMAGE_VIEW_TYPE_2D;
    public final int aspect;
    private long id;
    private long mainImageView;
    private long[] levelImageViews;
    private int currentLayout = VK10.VK_IMAGE_LAYOUT_UNDEFINED;

    public VulkanImage(String name, long id, int format, int mipLevels, int width, int height, int formatSize, int usage, long imageView) {
        this.name = name;
        this.id = id;
        this.format = format;
        this.mipLevels = mipLevels;
        this.width = width;
        this.height = height;
        this.formatSize = formatSize;
        this.usage = usage;
        this.mainImageView = imageView;
        this.levelImageViews = new long[] {imageView};
        this.aspect = isDepthFormat(format) ? VK10.VK_IMAGE_ASPECT_DEPTH_BIT : VK10.VK_IMAGE_ASPECT_COLOR_BIT;
    }

    public static boolean isDepthFormat(int format) {
        return format == VK10.VK_FORMAT_D16_UNORM || format == VK10.VK_FORMAT_X8_D24_UNORM_PACK32
                || format == VK10.VK_FORMAT_D32_SFLOAT || format == VK10.VK_FORMAT_D16_UNORM_S8_UINT
                || format == VK10.VK_FORMAT_D24_UNORM_S8_UINT || format == VK10.VK_FORMAT_D32_SFLOAT_S8_UINT;
    }

    public long getId() {
        return this.id;
    }

    public int getCurrentLayout() {
        return this.currentLayout;
    }

    public void setCurrentLayout(int layout) {
        this.currentLayout = layout;
    }

    public void readOnlyLayout(MemoryStack stack, VkCommandBuffer commandBuffer) {
        this.currentLayout = VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL;
    }

    public void free() {
        doFree();
    }

    private void doFree() {
        this.id = 0L;
        this.mainImageView = 0L;
        this.levelImageViews = null;
    }
}
