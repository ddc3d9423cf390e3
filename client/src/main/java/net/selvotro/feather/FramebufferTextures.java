/*
 * Holds the color0 and depth TextureHandle passed to the constructor in final fields, which
 * nothing in this class changes afterwards.
 */
package net.selvotro.feather;

public class FramebufferTextures {
    private final TextureHandle color0Texture;

    private final TextureHandle depthTexture;

    public FramebufferTextures(TextureHandle color0Texture, TextureHandle depthTexture) {
        this.color0Texture = color0Texture;
        this.depthTexture = depthTexture;
    }

    public TextureHandle getColor0Texture() {
        return color0Texture;
    }

    public TextureHandle getDepthTexture() {
        return depthTexture;
    }
}
