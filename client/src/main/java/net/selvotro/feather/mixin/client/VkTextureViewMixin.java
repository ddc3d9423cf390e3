package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.RhiViewCache;
import net.selvotro.feather.RhiViewProvider;
import net.selvotro.feather.TextureView2;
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
 * Wraps texture views through the {@link RhiViewProvider} seam, in a {@link RhiViewCache}: the
 * texture's own view is reused when the view covers all mip levels, otherwise a dedicated view
 * (2D or cubemap) is created and owned by this instance.
 */
@ModuleId(id = "vulkanmod==1")
@Mixin(value = VkTextureView.class, remap = false)
public abstract class VkTextureViewMixin implements RhiViewProvider, VulkanModBridge.Pinnable {
    @Unique
    private RhiViewCache feather$views = new RhiViewCache();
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
        feather$views.release();
    }

    @Override
    public @Nullable TextureView2 rhiWrapView() {
        return feather$views.wrap((GpuTextureView) (Object) this);
    }
}
