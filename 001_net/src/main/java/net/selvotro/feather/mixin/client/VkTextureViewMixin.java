package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.ImageTargetType;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.RhiTexture;
import net.selvotro.feather.RhiTextureProvider;
import net.selvotro.feather.RhiViewProvider;
import net.selvotro.feather.SubresourceRange;
import net.selvotro.feather.TextureView2;
import net.selvotro.feather.TextureViewDesc;
import net.selvotro.feather.VulkanModBridge;
import net.vulkanmod.render.engine.VkTextureView;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * VulkanMod (net.vulkanmod) GpuTextureView integration.
 *
 * Wraps texture views through the {@link RhiViewProvider} seam: the texture's own
 * view is reused when the view covers all mip levels, otherwise a dedicated view
 * (2D or cubemap) is created and owned by this instance.
 */
@ModuleId(id = "vulkanmod==1")
@Mixin(value = VkTextureView.class, remap = false)
public abstract class VkTextureViewMixin implements RhiViewProvider, VulkanModBridge.Pinnable {
    @Unique
    private @Nullable RhiTexture feather$wrappedTexture;
    @Unique
    private @Nullable TextureView2 feather$view;
    @Unique
    private boolean feather$ownsView;
    @Unique
    private boolean feather$pinned;

    // While pinned, close() is a no-op; dawn$closePinned() unpins and performs the real close.
    @Override
    public void dawn$pin() {
        // While pinned, the HEAD injection on close() cancels every close.
        feather$pinned = true;
    }

    @Override
    public void dawn$closePinned() {
        // Unpinning has to come first, or the HEAD check would cancel this close too.
        feather$pinned = false;
        // The flag is raised only for this real close and is cleared in finally even if close
        // throws.
        VulkanModBridge.ready = true;
        try {
            ((GpuTextureView) (Object) this).close();
        } finally {
            VulkanModBridge.ready = false;
        }
    }

    @Inject(method = "close", at = @At("HEAD"), cancellable = true)
    private void feather$cancelClose(CallbackInfo ci) {
        // An already closed view is also skipped, so a second close never releases the view again.
        if (feather$pinned || ((GpuTextureView) (Object) this).isClosed()) {
            ci.cancel();
        }
    }

    @Inject(method = "close", at = @At("TAIL"))
    private void feather$afterClose(CallbackInfo ci) {
        // Reached only when the HEAD check did not cancel.
        feather$releaseView();
    }

    @Unique
    private void feather$releaseView() {
        // Only views created here are closed; the texture's own handle is borrowed and left open.
        if (feather$ownsView && feather$view != null) {
            feather$view.close();
        }
        feather$view = null;
        feather$wrappedTexture = null;
        feather$ownsView = false;
    }

    @Override
    public @Nullable TextureView2 rhiWrapView() {
        GpuTextureView self = (GpuTextureView) (Object) this;
        GpuTexture gpuTexture = self.texture();
        RhiTexture texture = ((RhiTextureProvider) gpuTexture).rhiWrapTexture();
        // When there is no wrapped texture, the cached view is left as it is.
        if (texture == null) {
            return null;
        }

        // The cache is valid only for the same wrapped texture instance; a new texture rebuilds
        // the view.
        if (feather$view != null && feather$wrappedTexture == texture) {
            return feather$view;
        }

        feather$releaseView();

        int mipLevels = texture.getDescriptor().getMipLevels();
        // A view covering every mip level reuses the texture's handle, and ownsView stays false
        // after releaseView.
        if (self.baseMipLevel() == 0 && self.mipLevels() == mipLevels) {
            feather$view = texture.getHandle();
        } else {
            // Bit 0x10 of the usage selects a cubemap view with 6 layers; otherwise a 2D view with
            // 1 layer is built.
            boolean cubemap = (gpuTexture.usage() & 0x10) != 0;
            TextureViewDesc desc = TextureViewDesc.builder()
                    .type(cubemap ? ImageTargetType.TYPE_CUBE : ImageTargetType.TYPE_2D)
                    .range(new SubresourceRange(
                            self.baseMipLevel(),
                            self.mipLevels(),
                            0,
                            cubemap ? 6 : 1
                    ))
                    .build();
            feather$view = DebugFlags.getInstance().createTextureView(texture, desc);
            feather$ownsView = true;
        }
        feather$wrappedTexture = texture;
        return feather$view;
    }
}
