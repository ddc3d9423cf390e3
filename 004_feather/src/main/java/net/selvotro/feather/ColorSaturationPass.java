/*
 * Runs a color-adjustment shader over a texture in the render graph, using hue, saturation,
 * brightness and contrast values. The uniform set is built once in the constructor and refilled on
 * each apply. Apply resolves the size of a handle taken from the graph context and declares a
 * temporary RGBA8 texture of that size. It then draws from that handle into the temporary texture
 * and blits the result back onto the original handle.
 */
package net.selvotro.feather;

public class ColorSaturationPass extends RenderPass<ColorSaturationPass.ColorSaturationSettings> {
    private static final String shaderPath = "effects/colorsaturation.glsl";

    private final PostProcessManager renderer;
    private final ProgramUniforms shader;

    public ColorSaturationPass(LayoutManager layoutManager, PostProcessManager renderer) {
        this.renderer = renderer;

        // The uniform set is created once here and reused, so apply only writes values into it and
        // never rebuilds it.
        this.shader = this.renderer.createUniformSet(shaderPath);
    }

    public void close() {
    }

    @Override
    public void apply(RenderGraphView graph, ColorSaturationSettings settings) {
        // All four uniforms are written before the apply pass is queued, so the draw uses this
        // call's settings.
        this.shader.setFloat("Hue", settings.hue);
        this.shader.setFloat("Saturation", settings.saturation);
        this.shader.setFloat("Brightness", settings.brightness);
        this.shader.setFloat("Contrast", settings.contrast);

        TextureHandle current = graph.getContext().allocateHandle();
        RhiTextureDesc descriptor = graph.resolve(current);

        // The temporary texture copies the source width and height but always uses RGBA8, whatever
        // format the source has.
        TextureHandle temp = graph.declareTexture(
                "Color Saturation Temp",
                RhiTextureDesc.texture2D(descriptor.getWidth(), descriptor.getHeight(), InternalFormat.RGBA8).build()
        );

        // The shader reads from the current texture and writes to the temporary one, so the input
        // stays unchanged while it is sampled.
        this.renderer.runPass(graph, "Color Saturation Apply",
                shaderPath,
                current,
                temp,
                this.shader,
                new DrawCall(
                        OptionalVector4.empty(),
                        SamplerDescriptor.LINEAR_CLAMP_TO_EDGE
                ));

        // Both regions are full and the sizes match, so NEAREST gives a one-to-one copy of the
        // result back into the current texture.
        this.renderer.runPass(graph, "Color Saturation Copy Back", new TextureBlit(
                temp,
                TextureRegion.fullRegion(),
                current,
                TextureRegion.fullRegion(),
                TextureFilter.NEAREST
        ));
    }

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
