/*
 * Lets a VulkanMod VkGpuTexture hand out an RHI texture built over its current VulkanImage.
 * rhiWrapTexture builds the wrap on demand and caches it together with the image it was built
 * from. Its own close hook releases that wrap as close ends, unless its head hook found the image
 * borrowed and cancelled the whole call. The two unique fields are set and cleared together, so a
 * non-null wrappedTexture always comes with the wrappedImage it wraps.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTexture;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.RhiTexture;
import net.selvotro.feather.RhiTextureProvider;
import net.selvotro.feather.TextureAliasCache;
import net.selvotro.feather.TextureDesc;
import net.selvotro.feather.TextureTarget;
import net.selvotro.feather.TextureUsage;
import net.selvotro.feather.VulkanImage2;
import net.selvotro.feather.VulkanModBridge;
import net.vulkanmod.render.engine.VkGpuTexture;
import net.vulkanmod.vulkan.texture.VulkanImage;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps VulkanMod's {@link VkGpuTexture} in an RHI texture over its {@link VulkanImage} handle. The wrap
 * is cached for the current image, registered with {@link TextureAliasCache} and released when the
 * texture is closed; closing is skipped for borrowed images.
 */
@ModuleId(id = "vulkanmod==1")
@Mixin(value = VkGpuTexture.class, remap = false)
public abstract class VkGpuTextureMixin implements RhiTextureProvider {

    @Unique
    @Nullable private RhiTexture wrappedTexture;

    /**
     * Compared by identity with getVulkanImage to detect that the texture's image was replaced.
     */
    @Unique
    @Nullable private VulkanImage wrappedImage;

    @Shadow
    public abstract VulkanImage getVulkanImage();

    /**
     * Cancelling at HEAD skips the original close and also the TAIL hook below, so a texture whose
     * image is borrowed keeps its cached wrap.
     */
    @Inject(method = "close", at = @At("HEAD"), cancellable = true)
    private void cancelBorrowedClose(CallbackInfo ci) {
        VulkanImage image = this.getVulkanImage();
        if (image != null && ((VulkanModBridge.Borrowable) image).dawn$isBorrowed()) {
            ci.cancel();
        }
    }

    @Inject(method = "close", at = @At("TAIL"))
    private void releaseWrappedOnClose(CallbackInfo ci) {
        this.releaseWrappedTexture();
    }

    @Unique
    private void releaseWrappedTexture() {
        // Null before the first wrap and after a release, so a repeated close does nothing here.
        if (this.wrappedTexture != null) {
            TextureAliasCache.unregister((VulkanImage2) this.wrappedTexture);
            this.wrappedTexture.close();
            this.wrappedTexture = null;
            this.wrappedImage = null;
        }
    }

    /**
     * Builds (or rebuilds, when the underlying image changed) the RHI texture over this texture's
     * current {@link VulkanImage} and passes it to {@link VulkanModBridge#transitionToRestLayout}
     * before publishing it.
     */
    @Override
    @Nullable
    public RhiTexture rhiWrapTexture() {
        VulkanImage image = this.getVulkanImage();
        if (image == null) {
            return null;
        }
        // The same image object as last time returns the cached wrap; a different one releases the
        // old wrap first.
        if (this.wrappedTexture != null && this.wrappedImage == image) {
            return this.wrappedTexture;
        }
        this.releaseWrappedTexture();

        TextureDesc.TextureDescBuilder descBuilder = TextureDesc.builder()
            .dimension(TextureTarget.TEXTURE_2D)
            .width(image.width)
            .height(image.height)
            .depth(1)
            .arrayLayers(image.arrayLayers)
            .mipLevels(image.mipLevels)
            .samples(1)
            .format(VulkanModBridge.toImageFormat(image.format));
        // Vulkan usage bits: 1 transfer src, 2 transfer dst, 4 sampled, 0x10/0x20 colour/depth attachment
        int usage = image.usage != 0 ? image.usage : 21;
        // A zero usage falls back to 21 (1 | 4 | 16), which gives TRANSFER_SRC, SHADER_RESOURCE
        // and RENDER_TARGET; a usage of 6 instead gives TRANSFER_DST and SHADER_RESOURCE with no
        // render target.
        if ((usage & 2) != 0) descBuilder.addFlag(TextureUsage.TRANSFER_DST);
        if ((usage & 1) != 0) descBuilder.addFlag(TextureUsage.TRANSFER_SRC);
        if ((usage & 4) != 0) descBuilder.addFlag(TextureUsage.SHADER_RESOURCE);
        // Mask 0x30 matches either attachment bit, and the result is also passed on to
        // transitionToRestLayout.
        boolean hasAttachment = (usage & 0x30) != 0;
        if (hasAttachment) descBuilder.addFlag(TextureUsage.RENDER_TARGET);
        // 3 is the cube view type
        if (image.viewType == 3) descBuilder.addFlag(TextureUsage.CUBE_COMPATIBLE);

        String label = ((GpuTexture) (Object) this).getLabel();
        if (label == null) {
            // An unlabelled texture gets a name from the image id in hex, so id 255 gives
            // VulkanMod/ff.
            label = "VulkanMod/" + Long.toHexString(image.getId());
        }
        VulkanImage2 wrapped = (VulkanImage2) DebugFlags.getInstance()
            .wrapVkImage(label, image.getId(), image.aspect, descBuilder.build());
        // Failure returns null with both fields already cleared, so the next call tries to build
        // the wrap again.
        if (wrapped == null) {
            return null;
        }
        VulkanModBridge.transitionToRestLayout(wrapped, image, hasAttachment);
        TextureAliasCache.registerOwner(wrapped, (VkGpuTexture) (Object) this);
        this.wrappedImage = image;
        this.wrappedTexture = wrapped;
        return wrapped;
    }
}
