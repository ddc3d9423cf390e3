/*
 * Holds a color and a depth texture handle plus its own new GlobalUniformData, and exposes them
 * through ThemeDataProvider: the color attachment as the light theme, the depth attachment as the
 * dark theme, and the uniform data as the metadata.
 */
package net.selvotro.feather;

public class RenderTargetSet implements ThemeDataProvider {

    private final TextureHandle colorAttachment;
    private final TextureHandle depthAttachment;
    private final GlobalUniformData state;

    public RenderTargetSet(TextureHandle color0Attachment, TextureHandle depthAttachment) {
        this.colorAttachment = color0Attachment;
        this.depthAttachment = depthAttachment;
        this.state = new GlobalUniformData();
    }

    @Override
    public TextureHandle getLightTheme() {
        return this.colorAttachment;
    }

    @Override
    public TextureHandle getDarkTheme() {
        return this.depthAttachment;
    }

    @Override
    public MatrixTransform getMetadata() {
        return this.state;
    }
}
