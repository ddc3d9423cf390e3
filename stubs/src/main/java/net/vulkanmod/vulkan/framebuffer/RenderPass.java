// Stand-in for VulkanMod's render pass type: the pass a renderer has bound.
package net.vulkanmod.vulkan.framebuffer;

public final class RenderPass {
    private RenderPass() {
    }
}
