/*
 * Builds a Vulkan descriptor set layout from a shader program's sampler and uniform-buffer
 * bindings, then a pipeline layout that uses that one set, and keeps both handles. Destruction of
 * both is registered with a resource tracker as a single callback. The Switchable that the tracker
 * returns is shared by the getters, which throw once it reports inactive, by isValid, and by
 * close, which toggles it. Handles should therefore be read only while isValid is true.
 */
package net.selvotro.feather;

import java.nio.LongBuffer;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkDescriptorSetLayoutBinding;
import org.lwjgl.vulkan.VkDescriptorSetLayoutCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkPipelineLayoutCreateInfo;

@ApiStatus.Internal
@NotNullByDefault
public final class DescriptorSetLayout implements AutoCloseable {
    private final Switchable resourceReference;
    private final long descriptorSetLayout;
    private final long pipelineLayout;

    private DescriptorSetLayout(Switchable resourceReference, long descriptorSetLayout, long pipelineLayout) {
        this.resourceReference = resourceReference;
        this.descriptorSetLayout = descriptorSetLayout;
        this.pipelineLayout = pipelineLayout;
    }

    public long getDescriptorSetLayout() {
        if (this.resourceReference.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed descriptor layout: " + this);
        }
        return this.descriptorSetLayout;
    }

    public long getPipelineLayout() {
        if (this.resourceReference.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed descriptor layout: " + this);
        }
        return this.pipelineLayout;
    }

    @Deprecated
    public static DescriptorSetLayout create(VkDevice device, VulkanShaderProgram program) {
        // Only the map values, the binding numbers, are used; the names are ignored.
        Map<String, Integer> samplers = program.getSamplerBindings();
        Map<String, Integer> ubos = program.getUniformBufferBindings();

        int total = samplers.size() + ubos.size();
        DescriptorSetLayout layout;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // With no bindings no buffer is allocated; both loops then never touch it and a layout
            // without bindings is requested.
            VkDescriptorSetLayoutBinding.Buffer bindings = total == 0
                ? null
                : VkDescriptorSetLayoutBinding.calloc(total, stack);

            int i = 0;
            // Samplers fill the first slots and uniform buffers follow, each as one descriptor
            // visible to all graphics stages; i runs from 0 to total - 1.
            for (int binding : samplers.values()) {
                bindings.get(i++)
                    .binding(binding)
                    .descriptorType(VK10.VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER)
                    .descriptorCount(1)
                    .stageFlags(VK10.VK_SHADER_STAGE_ALL_GRAPHICS);
            }

            for (int binding : ubos.values()) {
                bindings.get(i++)
                    .binding(binding)
                    .descriptorType(VK10.VK_DESCRIPTOR_TYPE_UNIFORM_BUFFER)
                    .descriptorCount(1)
                    .stageFlags(VK10.VK_SHADER_STAGE_ALL_GRAPHICS);
            }

            VkDescriptorSetLayoutCreateInfo dslInfo = VkDescriptorSetLayoutCreateInfo.calloc(stack)
                .sType$Default()
                .pBindings(bindings);
            LongBuffer dslOut = stack.mallocLong(1);
            VulkanRhiDevice.checkResult(device, VK10.vkCreateDescriptorSetLayout(device, dslInfo, null, dslOut), "vkCreateDescriptorSetLayout");

            // The handle is copied into a local before the stack frame holding dslOut is popped at
            // the end of the try block.
            long dsl = dslOut.get(0);

            // If a RuntimeException is thrown after the descriptor set layout exists, the catch
            // destroys that layout before rethrowing so its handle does not escape unreleased.
            try {
                VkPipelineLayoutCreateInfo plInfo = VkPipelineLayoutCreateInfo.calloc(stack)
                    .sType$Default()
                    .pSetLayouts(stack.longs(dsl));
                LongBuffer plOut = stack.mallocLong(1);
                VulkanRhiDevice.checkResult(device, VK10.vkCreatePipelineLayout(device, plInfo, null, plOut), "vkCreatePipelineLayout");

                long pl = plOut.get(0);
                ProfileService resourceLeakManager = AbstractGpuResourceFactory.createDefault();

                // The callback destroys the pipeline layout before the descriptor set layout it
                // references, reversing the creation order; the label shows both handles as
                // decimal numbers.
                Switchable resourceReference = resourceLeakManager.submit(() -> {
                    VK10.vkDestroyPipelineLayout(device, pl, null);
                    VK10.vkDestroyDescriptorSetLayout(device, dsl, null);
                }, String.format("VkDescriptorLayout{%d,%d}", dsl, pl));

                layout = new DescriptorSetLayout(resourceReference, dsl, plOut.get(0));
            } catch (RuntimeException e) {
                VK10.vkDestroyDescriptorSetLayout(device, dsl, null);
                throw e;
            }
        }

        return layout;
    }

    @Override
    public void close() {
        this.resourceReference.toggle();
    }

    public boolean isValid() {
        return this.resourceReference.isActive();
    }
}
