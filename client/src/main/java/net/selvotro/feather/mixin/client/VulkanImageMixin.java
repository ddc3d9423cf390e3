/*
 * Adds a borrowed flag to the image class and changes its free step based on that flag. Every free
 * first advances the descriptor-set cache generation. An image never marked borrowed is then freed
 * by the original code. For a borrowed image, the original is skipped. Only the per-level views
 * that differ from the main view are destroyed, and the view slots and image id are zeroed,
 * leaving the image and main view undestroyed.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.VulkanDescriptorSetCache;
import net.selvotro.feather.VulkanModBridge;
import net.vulkanmod.vulkan.Vulkan;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.lwjgl.vulkan.VK10;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Once an image is marked borrowed, freeing it no longer destroys the image or its main view;
 * only the extra per-level views are destroyed and the handles are cleared.
 */
@ModuleId(id = "vulkanmod==1")
@Mixin(value = VulkanImage.class, remap = false)
public abstract class VulkanImageMixin implements VulkanModBridge.Borrowable {

    @Shadow
    private long id;

    @Shadow
    private long mainImageView;

    @Shadow
    private long[] levelImageViews;

    /**
     * Starts false and is set only by dawn$markBorrowed; nothing here clears it.
     */
    @Unique
    private boolean feather$borrowed;

    @Override
    public void dawn$markBorrowed() {
        feather$borrowed = true;
    }

    @Override
    public boolean dawn$isBorrowed() {
        return feather$borrowed;
    }

    @Inject(method = "doFree", at = @At("HEAD"), cancellable = true)
    private void feather$onFree(CallbackInfo ci) {
        // Runs before the borrowed check, so the generation advances for borrowed and normal
        // images alike.
        VulkanDescriptorSetCache.incrementGeneration();
        if (!feather$borrowed) {
            return;
        }

        ci.cancel();
        // An id of zero means this borrowed image was already cleared, so a second free does
        // nothing further.
        if (id == 0L) {
            return;
        }

        if (levelImageViews != null) {
            for (int level = 0; level < levelImageViews.length; level++) {
                long view = levelImageViews[level];
                // Zero handles are skipped, and a slot equal to the main view is left alone
                // because the main view is not destroyed.
                if (view != 0L && view != mainImageView) {
                    VK10.vkDestroyImageView(Vulkan.getVkDevice(), view, null);
                }
                // Every slot is zeroed, destroyed or not, so no level handle remains afterward.
                levelImageViews[level] = 0L;
            }
        }

        // mainImageView keeps its value; only the zero id marks the image as freed.
        id = 0L;
    }

}
