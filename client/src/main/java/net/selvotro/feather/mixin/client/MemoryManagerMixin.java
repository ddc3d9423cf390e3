/*
 * Bumps VulkanDescriptorSetCache's generation at the start of VulkanMod's MemoryManager freeBuffer
 * overloads and freeImage. Each buffer or image release therefore begins a new generation. Because
 * the hook runs at the head, the generation changes before the free itself runs, and it changes
 * even if the free later fails.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.VulkanDescriptorSetCache;
import net.vulkanmod.vulkan.memory.MemoryManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "vulkanmod==1")
@Mixin(value = MemoryManager.class, remap = false)
public abstract class MemoryManagerMixin {

    @Inject(method = {
            "freeBuffer(JJ)V",
            "freeBuffer(Lnet/vulkanmod/vulkan/memory/buffer/Buffer$BufferInfo;)V",
            "freeImage(JJ)V"},
            at = @At("HEAD"))
    private static void onFreeBuffer(CallbackInfo ci) {
        VulkanDescriptorSetCache.incrementGeneration();
    }
}
