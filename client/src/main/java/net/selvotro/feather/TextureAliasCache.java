package net.selvotro.feather;

import static org.lwjgl.vulkan.VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL;
import static org.lwjgl.vulkan.VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL;
import static org.lwjgl.vulkan.VK10.VK_QUEUE_FAMILY_IGNORED;
import static org.lwjgl.vulkan.VK10.VK_REMAINING_ARRAY_LAYERS;
import static org.lwjgl.vulkan.VK10.VK_REMAINING_MIP_LEVELS;
import static org.lwjgl.vulkan.VK13.VK_ACCESS_2_MEMORY_READ_BIT;
import static org.lwjgl.vulkan.VK13.VK_ACCESS_2_MEMORY_WRITE_BIT;
import static org.lwjgl.vulkan.VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;

import net.vulkanmod.gl.VkGlTexture;
import net.vulkanmod.render.engine.VkGpuDevice;
import net.vulkanmod.render.engine.VkGpuTexture;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkDependencyInfo;
import org.lwjgl.vulkan.VkImageMemoryBarrier2;

/**
 * Caches vulkanmod GPU textures and texture views aliasing {@link VulkanImage2} wrappers.
 * <p>
 * An alias is created once per wrapper and released when the wrapper's texture is destroyed.
 */
public final class TextureAliasCache {

    /**
     * Keys are compared by identity, so each wrapper instance has its own entries.
     */
    private static final Reference2ReferenceOpenHashMap<VulkanImage2, VkGpuTexture> aliases = new Reference2ReferenceOpenHashMap<>();
    private static final Reference2ReferenceOpenHashMap<VulkanImage2, GpuTextureView> views = new Reference2ReferenceOpenHashMap<>();
    private static final Reference2ReferenceOpenHashMap<VulkanImage2, VkGpuTexture> owners = new Reference2ReferenceOpenHashMap<>();

    private TextureAliasCache() {
    }

    /** Registers the texture that owns the wrapper's image; it is returned in place of an alias. */
    public static void registerOwner(VulkanImage2 wrapper, VkGpuTexture owner) {
        // An owner takes precedence over an alias in toGpuTexture.
        owners.put(wrapper, owner);
    }

    /** Drops the owner and view entries of the wrapper. */
    public static void unregister(VulkanImage2 wrapper) {
        // Only owners and views are cleared. The aliases entry is left in place.
        owners.remove(wrapper);
        GpuTextureView view = views.remove(wrapper);
        if (view != null) {
            ((VulkanModBridge.Pinnable) view).dawn$closePinned();
        }
    }

    /** Resolves a {@link VulkanImage2} to its registered owner, or to a cached alias created lazily on first call. */
    public static GpuTexture toGpuTexture(VulkanImage2 texture) {
        // A registered owner is returned directly, so no alias is ever created for it.
        VkGpuTexture owner = owners.get(texture);
        if (owner != null) {
            return owner;
        }
        VkGpuTexture alias = aliases.get(texture);
        if (alias == null) {
            alias = createAlias(texture);
            aliases.put(texture, alias);
        }
        return alias;
    }

    /** Returns a cached, pinned texture view over the texture of the given view, creating it on first call. */
    public static GpuTextureView getView(TextureView3 view) {
        VulkanImage2 texture = view.getVulkanImage();
        GpuTextureView alias = views.get(texture);
        if (alias == null) {
            // Wraps the owner or alias. The pinned view is later closed through dawn$closePinned
            // in releaseAlias.
            alias = RenderSystem.getDevice().createTextureView(toGpuTexture(texture));

            ((VulkanModBridge.Pinnable) alias).dawn$pin();
            views.put(texture, alias);
        }
        return alias;
    }

    private static void releaseAlias(VulkanImage2 texture) {
        // Both entries are removed first, so lookups after destruction build fresh ones.
        VkGpuTexture alias = aliases.remove(texture);
        GpuTextureView aliasView = views.remove(texture);
        // Unpin and close the view.
        if (aliasView != null) {
            ((VulkanModBridge.Pinnable) aliasView).dawn$closePinned();
        }

        if (alias != null) {
            // Detach the image from the GL texture id, delete the id and free the image.
            VulkanImage image = alias.getVulkanImage();

            VkGlTexture.setVulkanImage(alias.method_68427(), null);
            VkGlTexture.glDeleteTextures(alias.method_68427());

            image.free();
        }
    }

    private static VkGpuTexture createAlias(VulkanImage2 texture) {
        TextureDesc desc = texture.getDescriptor();
        TextureFormat2 format = desc.getFormat();

        VulkanImage image = new VulkanImage(
            texture.getName(),
            texture.getVkImage(),
            VulkanEnums.toVkFormat(format),
            desc.getMipLevels(),
            desc.getWidth(),
            desc.getHeight(),
            format.getBytesPerPixel(),
            VulkanEnums.toImageUsageFlags(desc.getUsageFlags(), format),
            texture.getView().getImageViewHandle()
        );

        // The alias does not own the underlying image.
        ((VulkanModBridge.Borrowable) image).dawn$markBorrowed();

        // Depth or stencil formats rest in the depth-stencil attachment layout, and all other
        // formats rest in shader-read-only.
        boolean depth = format.hasDepthAspect() || format.hasStencilAspect();
        int restLayout = depth ? VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL : VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL;
        transitionLayout(texture, restLayout);
        // Both the wrapper and the vulkanmod image track the layout of the one shared VkImage, so
        // both are set to the rest layout.
        image.setCurrentLayout(restLayout);

        VulkanModBridge.transitionToRestLayout(texture, image, false);

        // Release the alias when the texture is destroyed.
        texture.setDestroyListener(() -> releaseAlias(texture));

        VkGpuDevice device = (VkGpuDevice) RenderSystem.getDevice();
        return device.gpuTextureFromVulkanImage(image);
    }

    /** Moves the underlying VkImage to {@code layout}, no-ops if already there. */
    private static void transitionLayout(VulkanImage2 texture, int layout) {
        // Skipping equal layouts avoids ending the active render pass for nothing.
        int current = texture.getCurrentLayout();
        if (current == layout) {
            return;
        }

        // End the active pass before recording the barrier.
        VulkanCommandContext context = (VulkanCommandContext) DebugFlags.getInstance().getCommandEncoder();
        // The layout barrier is recorded outside any render pass, so this context's pass and
        // vulkanmod's pass are both ended first.
        context.endActivePass(false);

        VulkanModBridge.endPass();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // All-commands stages with memory write to read/write access make a full barrier that
            // assumes nothing about earlier use.
            VkImageMemoryBarrier2.Buffer barrier = VkImageMemoryBarrier2.calloc(1, stack)
                .sType$Default()
                .srcStageMask(VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT)
                .srcAccessMask(VK_ACCESS_2_MEMORY_WRITE_BIT)
                .dstStageMask(VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT)
                .dstAccessMask(VK_ACCESS_2_MEMORY_READ_BIT | VK_ACCESS_2_MEMORY_WRITE_BIT)
                .oldLayout(current)
                .newLayout(layout)
                .srcQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED)
                .dstQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED)
                .image(texture.getVkImage());
            // Covers every mip level and array layer, starting at 0.
            barrier.subresourceRange().set(texture.getAspectMask(), 0, VK_REMAINING_MIP_LEVELS, 0, VK_REMAINING_ARRAY_LAYERS);

            VkDependencyInfo dependency = VkDependencyInfo.calloc(stack).sType$Default()
                .pImageMemoryBarriers(barrier);

            Synchronization2Compat.pipelineBarrier(SubmissionQueue.INSTANCE.primaryCommandBuffer(), dependency);
        }

        // Recorded once the barrier is recorded, not once it executes. Later barriers use this
        // value as oldLayout.
        texture.setCurrentLayout(layout);
    }
}
