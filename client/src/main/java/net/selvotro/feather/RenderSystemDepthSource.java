/*
 * Supplies the render system's current output depth override as an RhiTexture. It caches the
 * wrapped texture and wraps again only when the underlying texture object or its level-0 width or
 * height changes. It throws when no override is set or when the backend cannot wrap it.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public class RenderSystemDepthSource implements ResourceDescriptor {

    @Nullable
    private RhiTexture wrappedDepth;
    @Nullable
    private Object lastTexture;
    private int lastWidth;
    private int lastHeight;

    @Override
    public String getTitle() {
        return "Render System Depth";
    }

    @Override
    public RhiTexture getRenderPass() {
        GpuTextureView view = RenderSystem.outputDepthTextureOverride;
        if (view == null) throw new IllegalStateException("No output depth found");
        GpuTexture texture = view.texture();
        int width = view.getWidth(0);
        int height = view.getHeight(0);
        if (wrappedDepth == null || lastTexture != texture || lastWidth != width || lastHeight != height) {
            // The previous wrapper is closed before being replaced, so only one wrapper is held at
            // a time.
            if (wrappedDepth != null) wrappedDepth.close();
            wrappedDepth = RhiBridge.unwrapRhiTexture(texture);
            if (wrappedDepth == null) throw new IllegalStateException("Cannot wrap output depth override on the active backend");
            lastTexture = texture;
            lastWidth = width;
            lastHeight = height;
        }
        return wrappedDepth;
    }
}
