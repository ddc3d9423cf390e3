// Stand-in for VulkanMod's net.vulkanmod.vulkan.framebuffer.Framebuffer: its attachments, size and formats, kept as given.
package net.vulkanmod.vulkan.framebuffer;

import net.vulkanmod.vulkan.texture.VulkanImage;

public class Framebuffer {
    private final int width;
    private final int height;
    private final int format;
    private final int depthFormat;
    private final VulkanImage colorAttachment;
    private final VulkanImage depthAttachment;

    public Framebuffer(int width, int height, int format, int depthFormat, VulkanImage colorAttachment, VulkanImage depthAttachment) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.depthFormat = depthFormat;
        this.colorAttachment = colorAttachment;
        this.depthAttachment = depthAttachment;
    }

    public int getWidth() {
        return this.width;
    }

    public int getFormat() {
        return this.format;
    }

    public int getDepthFormat() {
        return this.depthFormat;
    }

    public VulkanImage getColorAttachment() {
        return this.colorAttachment;
    }

    public VulkanImage getDepthAttachment() {
        return this.depthAttachment;
    }
}
