/*
 * After VkCommandEncoder creates a render pass, checks whether the VulkanImage behind the colour
 * target is borrowed. If it is, the hook sets an inverted viewport covering that target and
 * disables culling. The result is kept in a static flag. Each later applyPipelineState call
 * disables culling again while the flag is set, so culling stays off through pipeline-state
 * updates for that pass.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.VulkanModBridge;
import net.vulkanmod.render.engine.VkCommandEncoder;
import net.vulkanmod.render.engine.VkGpuTexture;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.VRenderSystem;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@ModuleId(id = "vulkanmod==1")
@Mixin(VkCommandEncoder.class)
public abstract class VulkanCommandEncoderMixin {

    // Whether the current render pass targets a borrowed image
    @Unique
    private static boolean feather$borrowedTarget;

    @ModifyReturnValue(
            method = "createRenderPass(Ljava/util/function/Supplier;Lcom/mojang/blaze3d/textures/GpuTextureView;Ljava/util/OptionalInt;Lcom/mojang/blaze3d/textures/GpuTextureView;Ljava/util/OptionalDouble;)Lcom/mojang/blaze3d/systems/RenderPass;",
            at = @At("RETURN")
    )
    private RenderPass feather$setupBorrowedPass(
            RenderPass pass,
            @Local(argsOnly = true, ordinal = 0) GpuTextureView color
    ) {
        // color is the first GpuTextureView argument of createRenderPass. The cast requires its
        // texture to be a VkGpuTexture.
        VulkanImage image = ((VkGpuTexture) color.texture()).getVulkanImage();
        // A null image counts as not borrowed. Otherwise the image is asked through the
        // VulkanModBridge.Borrowable interface.
        feather$borrowedTarget = image != null && ((VulkanModBridge.Borrowable) image).dawn$isBorrowed();

        if(feather$borrowedTarget) {
            // The viewport spans mip level 0 of the colour target from 0, 0. For a 1920 by 1080
            // target it covers 1920 by 1080.
            Renderer.setInvertedViewport(0, 0, color.getWidth(0), color.getHeight(0));
            VRenderSystem.disableCull();
        }
        return pass;
    }

    /**
     * remap = false, so applyPipelineState is matched by that exact name.
     */
    @Inject(method = "applyPipelineState", at = @At("TAIL"), remap = false)
    private void feather$keepCullDisabled(CallbackInfo ci) {
        if(feather$borrowedTarget) {
            VRenderSystem.disableCull();
        }
    }
}
