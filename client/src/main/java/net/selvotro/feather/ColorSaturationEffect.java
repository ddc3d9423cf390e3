/*
 * Adds a colour-adjustment post-process step to a render graph. The shader program is created
 * once, and each build sets its four uniforms from the settings. The shader then reads the default
 * pass's colour texture and writes into a temporary RGBA8 texture of the same size. A second pass
 * copies the result back, since the shader cannot write into the texture it samples.
 */
package net.selvotro.feather;

public class ColorSaturationEffect
        extends RenderPass2<ColorSaturationEffect.ColorSaturationSettings> {
    private static final String SHADER_PATH = "effects/colorsaturation.glsl";

    private final PostProcessPasses postEffects;
    private final ShaderProgramData shader;

    public ColorSaturationEffect(LayoutManager layoutManager, PostProcessPasses postEffectUtil) {
        this.postEffects = postEffectUtil;
        // Created once here and reused; build only updates its uniforms.
        this.shader = this.postEffects.createProgramData(SHADER_PATH);
    }

    public void close() {

    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, ColorSaturationSettings data) {
        shader.setFloat("Hue", data.hue);
        shader.setFloat("Saturation", data.saturation);
        shader.setFloat("Brightness", data.brightness);
        shader.setFloat("Contrast", data.contrast);

        TextureHandle colorTexture = renderGraphBuilder.getDefaultPass().getLightTheme();
        TextureDesc mainDesc = renderGraphBuilder.describe(colorTexture);

        // The temporary texture takes these dimensions so that the copy back matches one texel to
        // one texel.
        int width = mainDesc.getWidth();
        int height = mainDesc.getHeight();

        // It is a transfer source for the copy back and a render target for the shader's output.
        TextureDesc tempDesc = TextureDesc.texture2d(width, height, TextureFormat2.RGBA8_UNORM)
                .clearFlags()
                .withUsage(TextureUsage.TRANSFER_SRC, TextureUsage.RENDER_TARGET)
                .build();

        TextureHandle tempTexture = renderGraphBuilder.load("Color Saturation Temp", tempDesc);

        // Must be added before the copy pass, because the copy reads tempTexture as this pass
        // leaves it.
        postEffects.addShaderPass(
                renderGraphBuilder,
                "Color Saturation Apply",
                SHADER_PATH,
                colorTexture,
                tempTexture,
                shader,
                new AttachmentConfig(ColorLoadOp.getNone(), SamplerDesc.LINEAR_CLAMP)
        );

        // Copies the whole texture with nearest filtering, since both sizes are the same.
        postEffects.addCustomPass(renderGraphBuilder,
                "Color Saturation Copy Back",
                new BlitRequest(tempTexture,
                        ClipRegion.getUnbounded(),
                        colorTexture,
                        ClipRegion.getUnbounded(),
                        FilterMode2.NEAREST));
    }

    /**
     * Immutable, so one instance holds a fixed set of uniform values.
     */
    public static class ColorSaturationSettings {
        public final float hue;
        public final float saturation;
        public final float brightness;
        public final float contrast;

        public ColorSaturationSettings(float hue, float saturation, float brightness, float contrast) {
            this.hue = hue;
            this.saturation = saturation;
            this.brightness = brightness;
            this.contrast = contrast;
        }
    }
}
