/*
 * Presents RenderSystem's output color override as an RhiTexture. The wrapper is reused until the
 * texture object or its level-0 width or height changes; the old wrapper is then closed and a new
 * one made.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public class OutputColorTarget implements ResourceDescriptor {

    @Nullable
    private RhiTexture wrappedColor;
    @Nullable
    private Object lastTexture;
    private int lastWidth;
    private int lastHeight;

    @Override
    public String getTitle() {
        return "Render System Color0";
    }

    @Override
    public RhiTexture getRenderPass() {
        GpuTextureView view = RenderSystem.outputColorTextureOverride;
        if (view == null) {
            throw new IllegalStateException("No output color found");
        }

        GpuTexture texture = view.texture();
        int width = view.getWidth(0);
        int height = view.getHeight(0);
        // Reuse needs the same texture instance by identity, not equality, and an unchanged size.
        if (!(this.wrappedColor == null
            || this.lastTexture != texture
            || this.lastWidth != width
            || this.lastHeight != height)) {
            return this.wrappedColor;
        }

        if (this.wrappedColor != null) {
            this.wrappedColor.close();
        }

        this.wrappedColor = RhiBridge.unwrapRhiTexture(texture);
        // When wrapping fails, wrappedColor stays null and the last values are not updated, so the
        // next call tries again.
        if (this.wrappedColor == null) {
            throw new IllegalStateException("Cannot wrap output color override on the active backend");
        }
        this.lastTexture = texture;
        this.lastWidth = width;
        this.lastHeight = height;

        return this.wrappedColor;
    }
}
