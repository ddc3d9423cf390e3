// Stand-in for VulkanMod's main pass type: the pass that draws into the main target.
package net.vulkanmod.vulkan.pass;

public interface MainPass {
    void rebindMainTarget();
}
