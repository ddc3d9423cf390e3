/*
 * Exposes the render system's output depth override as a wrapped DEPTH32 texture with a nearest,
 * clamp-to-edge sampler. It wraps again only when the texture id or the width or height changes.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_11391;

import org.jetbrains.annotations.Nullable;

public class RenderSystemDepthSource implements BufferDescriptor {

    @Nullable
    private Texture texture;

    private int cachedId;
    private int cachedWidth;
    private int cachedHeight;

    @Override
    public String getName() {
        return "Render System Depth";
    }

    @Override
    public Texture getTexture() {
        class_11391 view = (class_11391) (Object) RenderSystem.outputDepthTextureOverride;

        // getTexture throws IllegalStateException whenever no depth override is set.
        if (view == null) {
            throw new IllegalStateException("No output depth found");
        }

        int textureId = view.method_71638().method_68427();

        int width = view.getWidth(0);
        int height = view.getHeight(0);

        // Cache hit: an unchanged id, width and height return the existing wrapper.
        if (this.texture != null && this.cachedId == textureId && this.cachedWidth == width && this.cachedHeight == height) {
            return this.texture;
        }

        // The old wrapper is closed first, so replaced wrappers are not left open.
        if (this.texture != null) {
            this.texture.close();
        }

        this.texture =
                GlRhiDevice.getInstance2().wrapTexture(
                        this.getName(),
                        textureId,
                        RhiTextureDesc.texture2D(width, height, InternalFormat.DEPTH32).build(),
                        SamplerDescriptor.NEAREST_CLAMP_TO_EDGE
                );

        // Stores the key the next call checks for a cache hit.
        this.cachedId = textureId;
        this.cachedWidth = width;
        this.cachedHeight = height;

        return this.texture;
    }

}
