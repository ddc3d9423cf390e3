/*
 * Adapts a TextureView4 to Minecraft's texture view type: the constructor passes the wrapped
 * source texture and the view's mip range to the superclass, and both getView and rhiWrapView
 * return the original view.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.class_10868;
import net.minecraft.class_11391;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes a {@link TextureView4} as a Minecraft {@link class_11391} texture view.
 */
@ApiStatus.Internal
public final class TextureViewWrapper extends class_11391 implements RhiViewProvider {
    private final TextureView4 view;

    public TextureViewWrapper(TextureView4 rhiTextureView) {
        super(
            (class_10868) RhiBridge.wrapRhiTexture(rhiTextureView.getSourceTexture()),
            rhiTextureView.getSubresource().getBaseMipLevel(),
            rhiTextureView.getSubresource().getMipLevelCount()
        );
        this.view = rhiTextureView;
    }

    /**
     * Get the RHI texture view.
     *
     * @return The TextureView4
     */
    @Nullable
    public TextureView4 getView() {
        return this.view;
    }

    @Override
    public GpuTexture texture() {
        return this.method_71638();
    }

    @Override
    @Nullable
    public TextureView2 rhiWrapView() {
        // Returning a TextureView4 here compiles only because it is a TextureView2, so callers
        // through RhiViewProvider get the same view object.
        return this.getView();
    }
}
