/*
 * Static holder for the shared full-screen shader program keys. Each key is built once when the
 * class loads, in field order, and every getter returns that same instance. The getter names do
 * not always echo the builder call behind them: getColorShader returns the blur-downsample program
 * and getTextureShader the blur-upsample one. Likewise getDepthShader, getOutlineShader,
 * getBlurShader and getCompositeShader return the color-saturation, motion-blur, threshold and
 * combine programs.
 */
package net.selvotro.feather;

public class ShaderRegistry {

    private static final ShaderProgramKey screenVertexShader = FullscreenShaderBuilder.oneTexelBlit();

    public static ShaderProgramKey getScreenVertexShader() {
        return screenVertexShader;
    }

    private static final ShaderProgramKey passthroughShader = FullscreenShaderBuilder.blit();

    public static ShaderProgramKey getPassthroughShader() {
        return passthroughShader;
    }

    private static final ShaderProgramKey clearShader = FullscreenShaderBuilder.colorModulatorBlit();

    public static ShaderProgramKey getClearShader() {
        return clearShader;
    }

    /**
     * Unlike the other keys, this one is built directly from a named shader file.
     */
    private static final ShaderProgramKey blitOpaqueShader = FullscreenShaderBuilder.create("effects/blit_opaque.glsl").build();

    public static ShaderProgramKey getBlitOpaqueShader() {
        return blitOpaqueShader;
    }

    private static final ShaderProgramKey colorShader = FullscreenShaderBuilder.blurDownsample();

    public static ShaderProgramKey getColorShader() {
        return colorShader;
    }

    private static final ShaderProgramKey textureShader = FullscreenShaderBuilder.blurUpsample();

    public static ShaderProgramKey getTextureShader() {
        return textureShader;
    }

    private static final ShaderProgramKey depthShader = FullscreenShaderBuilder.colorSaturation();

    public static ShaderProgramKey getDepthShader() {
        return depthShader;
    }

    private static final ShaderProgramKey outlineShader = FullscreenShaderBuilder.motionBlur();

    public static ShaderProgramKey getOutlineShader() {
        return outlineShader;
    }

    private static final ShaderProgramKey blurShader = FullscreenShaderBuilder.threshold();

    public static ShaderProgramKey getBlurShader() {
        return blurShader;
    }

    private static final ShaderProgramKey compositeShader = FullscreenShaderBuilder.combine();

    public static ShaderProgramKey getCompositeShader() {
        return compositeShader;
    }

}
