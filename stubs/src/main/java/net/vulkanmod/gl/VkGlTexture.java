// Stand-in for VulkanMod's net.vulkanmod.gl.VkGlTexture: the GL texture ids VulkanMod emulates, each bound to the
// VulkanImage it stands for.
package net.vulkanmod.gl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.vulkanmod.vulkan.texture.VulkanImage;

public final class VkGlTexture {
    private static final Map<Integer, VulkanImage> IMAGES = new ConcurrentHashMap<>();

    private VkGlTexture() {
    }

    /** A null image unbinds the id. */
    public static void setVulkanImage(int id, VulkanImage image) {
        if (image == null) IMAGES.remove(id);
        else IMAGES.put(id, image);
    }

    public static void glDeleteTextures(int id) {
        IMAGES.remove(id);
    }
}
