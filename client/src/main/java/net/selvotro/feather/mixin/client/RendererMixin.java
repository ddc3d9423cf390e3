/*
 * Hooks VulkanMod's Renderer. It lets callers reset the bound pipeline, records scissors directly
 * while the bound framebuffer's color image is borrowed, and bumps VulkanDescriptorSetCache's
 * generation when the swap chain is recreated. It also notifies SubmissionQueue: beforeHostSubmit
 * gets true from submitFrame and false from flushCmds, and afterHostFrameFence runs at the start
 * of preInitFrame. These submission notices are skipped until DebugFlags reports initialization.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.SubmissionQueue;
import net.selvotro.feather.VulkanDescriptorSetCache;
import net.selvotro.feather.VulkanModBridge;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.framebuffer.Framebuffer;
import net.vulkanmod.vulkan.shader.Pipeline;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.lwjgl.vulkan.VkCommandBuffer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side renderer hooks.
 */
@ModuleId(id = "vulkanmod==1")
@Mixin(value = Renderer.class, remap = false)
public abstract class RendererMixin implements VulkanModBridge.PipelineForgettable {

    @Shadow private Pipeline boundPipeline;
    @Shadow private long boundPipelineHandle;
    @Shadow private boolean recordingCmds;
    @Shadow private Framebuffer boundFramebuffer;
    @Shadow private VkCommandBuffer currentCmdBuffer;

    /**
     * Resets the pipeline and its handle together, so neither keeps referring to the previously
     * bound pipeline.
     */
    @Override
    public void dawn$forgetBoundPipeline() {
        this.boundPipeline = null;
        this.boundPipelineHandle = 0L;
    }

    /**
     * While commands are being recorded into a framebuffer whose color
     * attachment is borrowed, records the scissor directly (origin clamped
     * to zero, width clamped to the framebuffer width) and skips VulkanMod's
     * own handling. Otherwise VulkanMod proceeds unchanged.
     */
    @Inject(method = "setScissor", at = @At("HEAD"), cancellable = true)
    private static void onSetScissor(int x, int y, int width, int height, CallbackInfo ci) {
        // The hook is static, so the shadowed instance fields are reached through
        // Renderer.getInstance() cast to this mixin.
        RendererMixin self = (RendererMixin) (Object) Renderer.getInstance();
        // Cheap null/flag checks first so the common case costs no allocation.
        if (self == null || !self.recordingCmds || self.boundFramebuffer == null) {
            return;
        }
        var fb = self.boundFramebuffer;
        VulkanImage colorImg = fb.getColorAttachment();
        // Only a borrowed color attachment takes the direct path.
        if (colorImg == null || !((VulkanModBridge.Borrowable) colorImg).dawn$isBorrowed()) {
            return;
        }

        // The VkRect2D lives on LWJGL's thread-local MemoryStack and is released when the try
        // block pops the frame, after vkCmdSetScissor has read it.
        try (var stack = org.lwjgl.system.MemoryStack.stackPush()) {
            org.lwjgl.vulkan.VkRect2D.Buffer sc = org.lwjgl.vulkan.VkRect2D.malloc(1, stack);
            sc.offset().set(Math.max(0, x), Math.max(0, y));
            // x = -4 and width 900 on an 854-wide framebuffer record offset (0, y) and extent
            // (854, height); height passes through unclamped.
            sc.extent().set(Math.min(width, fb.getWidth()), height);
            org.lwjgl.vulkan.VK10.vkCmdSetScissor(self.currentCmdBuffer, 0, sc);
        }
        // Cancelling after the command is recorded keeps VulkanMod from setting the scissor a
        // second time.
        ci.cancel();
    }

    /**
     * Bumps the descriptor set cache generation when VulkanMod starts
     * recreating its swap-chain.
     */
    @Inject(method = "recreateSwapChain", at = @At("HEAD"))
    private void onRecreateSwapChain(CallbackInfo ci) {
        VulkanDescriptorSetCache.incrementGeneration();
    }

    @Inject(method = "submitFrame", at = @At("HEAD"))
    private void onSubmitFrame(CallbackInfo ci) {
        if (!DebugFlags.isInitialized()) return;
        SubmissionQueue.INSTANCE.beforeHostSubmit(true);
    }

    @Inject(method = "flushCmds", at = @At("HEAD"))
    private void onFlushCmds(CallbackInfo ci) {
        // flushCmds also sends no notice while no commands are being recorded.
        if (!recordingCmds || !DebugFlags.isInitialized()) return;
        SubmissionQueue.INSTANCE.beforeHostSubmit(false);
    }

    @Inject(method = "preInitFrame", at = @At("HEAD"))
    private void onPreInitFrame(CallbackInfo ci) {
        if (!DebugFlags.isInitialized()) return;
        SubmissionQueue.INSTANCE.afterHostFrameFence();
    }
}
