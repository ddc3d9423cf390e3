package net.selvotro.feather;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkDescriptorPoolCreateInfo;
import org.lwjgl.vulkan.VkDescriptorPoolSize;
import org.lwjgl.vulkan.VkDescriptorSetAllocateInfo;
import org.lwjgl.vulkan.VkDevice;

/**
 * A Vulkan descriptor pool for combined image samplers and uniform buffers. Sets are allocated one
 * at a time and freed all together by reset().
 */
public final class DescriptorPool implements Resettable {
    private static final int DEFAULT_MAX_SETS = 1024;
    private static final int DEFAULT_DESCRIPTOR_COUNT = 1024 * 4;

    private final VkDevice device;
    private final long pool;

    private DescriptorPool(VkDevice device, long pool) {
        this.device = device;
        this.pool = pool;
    }

    public static DescriptorPool createDefault(VkDevice device) {
        return create(device, DEFAULT_MAX_SETS, DEFAULT_DESCRIPTOR_COUNT, DEFAULT_DESCRIPTOR_COUNT);
    }

    public static DescriptorPool create(VkDevice device, int maxSets, int imageSamplerCount, int uniformBufferCount) {
        try (var stack = MemoryStack.stackPush()) {
            var sizes = VkDescriptorPoolSize.calloc(2, stack);
            sizes.get(0).type(VK10.VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER).descriptorCount(imageSamplerCount);
            sizes.get(1).type(VK10.VK_DESCRIPTOR_TYPE_UNIFORM_BUFFER).descriptorCount(uniformBufferCount);

            var info = VkDescriptorPoolCreateInfo.calloc(stack).sType$Default()
                    .maxSets(maxSets)
                    .pPoolSizes(sizes);

            var out = stack.mallocLong(1);
            VulkanRhiDevice.checkResult(device, VK10.vkCreateDescriptorPool(device, info, null, out), "vkCreateDescriptorPool");
            return new DescriptorPool(device, out.get(0));
        }
    }

    /**
     * Throws when the pool is exhausted.
     */
    public long allocateSet(long setLayout) {
        try (var stack = MemoryStack.stackPush()) {
            var info = VkDescriptorSetAllocateInfo.calloc(stack).sType$Default()
                    .descriptorPool(this.pool)
                    .pSetLayouts(stack.longs(setLayout));

            var out = stack.mallocLong(1);
            VulkanRhiDevice.checkResult(this.device, VK10.vkAllocateDescriptorSets(this.device, info, out), "vkAllocateDescriptorSets");
            return out.get(0);
        }
    }

    @Override
    public void reset() {
        VK10.vkResetDescriptorPool(this.device, this.pool, 0);
    }

    @Override
    public void close() {
        VK10.vkDestroyDescriptorPool(this.device, this.pool, null);
    }
}
