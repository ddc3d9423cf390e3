/*
 * Describes a texture-to-texture transfer: the source and target handles, a region on each, and
 * the filter used when the executor falls back to a scaling framebuffer blit.
 */
package net.selvotro.feather;

public class TextureBlit {

    public final TextureHandle sourceTexture;
    public final TextureRegion sourceRegion;
    public final TextureHandle targetTexture;
    public final TextureRegion targetRegion;
    /**
     * Depth textures may only be blitted with TextureFilter.NEAREST.
     */
    public final TextureFilter filter;

    public TextureBlit(TextureHandle sourceTexture,
                       TextureRegion sourceRegion,
                       TextureHandle targetTexture,
                       TextureRegion targetRegion,
                       TextureFilter filter) {
        this.sourceTexture = sourceTexture;
        this.sourceRegion = sourceRegion;
        this.targetTexture = targetTexture;
        this.targetRegion = targetRegion;
        this.filter = filter;
    }
}
