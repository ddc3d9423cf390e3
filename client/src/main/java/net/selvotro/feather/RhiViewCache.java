package net.selvotro.feather;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jspecify.annotations.Nullable;

/**
 * The {@link RhiViewProvider} view of one GpuTextureView, kept by the texture-view mixins (VulkanMod's and the
 * game's OpenGL one): the texture's own view is reused when the view covers all mip levels, otherwise a dedicated
 * view (2D or cubemap) is created and owned here.
 */
public final class RhiViewCache {
    private @Nullable RhiTexture wrappedTexture;
    private @Nullable TextureView2 view;
    private boolean ownsView;

    public void release() {
        // Only views created here are closed; the texture's own handle is borrowed and left open.
        if (ownsView && view != null) {
            view.close();
        }
        view = null;
        wrappedTexture = null;
        ownsView = false;
    }

    public @Nullable TextureView2 wrap(GpuTextureView self) {
        GpuTexture gpuTexture = self.texture();
        RhiTexture texture = ((RhiTextureProvider) gpuTexture).rhiWrapTexture();
        // When there is no wrapped texture, the cached view is left as it is.
        if (texture == null) {
            return null;
        }

        // The cache is valid only for the same wrapped texture instance; a new texture rebuilds
        // the view.
        if (view != null && wrappedTexture == texture) {
            return view;
        }

        release();

        int mipLevels = texture.getDescriptor().getMipLevels();
        // A view covering every mip level reuses the texture's handle, and ownsView stays false
        // after release.
        if (self.baseMipLevel() == 0 && self.mipLevels() == mipLevels) {
            view = texture.getHandle();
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
            view = DebugFlags.getInstance().createTextureView(texture, desc);
            ownsView = true;
        }
        wrappedTexture = texture;
        return view;
    }
}
