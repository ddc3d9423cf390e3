package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.selvotro.feather.ImageTargetType;
import net.selvotro.feather.DebugFlags;
import net.selvotro.feather.RhiTexture;
import net.selvotro.feather.RhiTextureProvider;
import net.selvotro.feather.RhiViewProvider;
import net.selvotro.feather.SubresourceRange;
import net.selvotro.feather.TextureView2;
import net.selvotro.feather.TextureViewDesc;
import net.minecraft.class_11391;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The game's OpenGL GpuTextureView integration, as {@link VkTextureViewMixin} is VulkanMod's.
 *
 * Wraps texture views through the {@link RhiViewProvider} seam: the texture's own
 * view is reused when the view covers all mip levels, otherwise a dedicated view
 * (2D or cubemap) is created and owned by this instance.
 */
@Mixin(class_11391.class)
public abstract class GlTextureViewMixin implements RhiViewProvider {
    @Unique
    private @Nullable RhiTexture feather$wrappedTexture;
    @Unique
    private @Nullable TextureView2 feather$view;
    @Unique
    private boolean feather$ownsView;

    @Inject(method = "close", at = @At("TAIL"))
    private void feather$afterClose(CallbackInfo ci) {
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
        if (texture == null) {
            return null;
        }

        // The cache is valid only for the same wrapped texture instance.
        if (feather$view != null && feather$wrappedTexture == texture) {
            return feather$view;
        }

        feather$releaseView();

        int mipLevels = texture.getDescriptor().getMipLevels();
        if (self.baseMipLevel() == 0 && self.mipLevels() == mipLevels) {
            feather$view = texture.getHandle();
        } else {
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
