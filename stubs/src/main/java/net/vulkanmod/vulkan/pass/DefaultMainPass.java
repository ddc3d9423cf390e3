// Stand-in for VulkanMod's net.vulkanmod.vulkan.pass.DefaultMainPass: the default main pass and its framebuffer.
package net.vulkanmod.vulkan.pass;

import net.vulkanmod.vulkan.framebuffer.Framebuffer;

public class DefaultMainPass implements MainPass {
    private final Framebuffer mainFramebuffer;

    public DefaultMainPass(Framebuffer mainFramebuffer) {
        this.mainFramebuffer = mainFramebuffer;
    }

    public Framebuffer getMainFramebuffer() {
        return this.mainFramebuffer;
    }

    @Override
    public void rebindMainTarget() {
    }
}
