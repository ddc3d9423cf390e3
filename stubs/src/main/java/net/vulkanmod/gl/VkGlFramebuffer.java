// Stand-in for VulkanMod's net.vulkanmod.gl.VkGlFramebuffer: the GL framebuffers VulkanMod emulates; the code only
// hooks it (mixin target).
package net.vulkanmod.gl;

public final class VkGlFramebuffer {
    private VkGlFramebuffer() {
    }
}
