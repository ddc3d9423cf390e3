/*
 * Runs a full-screen shader over a framebuffer using a reusable swap render target, with four
 * uniforms taken from the module settings. render first sizes the swap target, then draws the
 * framebuffer through the shader into it, then copies the colour result back.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT;

import net.minecraft.class_290;

public class ColorSaturationPipeline extends EffectPipeline {

    private final Pipeline saturationEffect;

    private GlRenderTarget swapBuffer;

    public ColorSaturationPipeline() {
        // With REALLOCATE_ON_DIFFERENT_SIZE, shouldResize decides when ensureSwapBuffer rebuilds
        // the swap target.
        super(ResizePolicy.REALLOCATE_ON_DIFFERENT_SIZE);

        ShaderProgramKey shader = ShaderProgramKey.create(class_290.field_1585, "misc/colorsaturation.glsl");
        saturationEffect = new Pipeline("saturation", new RenderPipeline3.Builder()
                .disableBlending()
                .resetDepthState()
                .setShader(shader)
        );
    }

    @Override
    public void close() {
        if (swapBuffer != null) swapBuffer.close();
    }

    public void render(FramebufferHandle framebuffer) {
        ensureSwapBuffer(framebuffer);

        if (swapBuffer == null) {
            FeatherLog.FeatherLogger.error("ColorSaturationPipeline", "Swap framebuffer is not initialized");
            return;
        }

        // The shader reads from one target and writes to the other. The second blit copies only
        // the colour buffer back into the caller's framebuffer.
        EffectPipeline.blitWithShader(framebuffer, swapBuffer, saturationEffect, false);
        EffectPipeline.blitFramebuffer(swapBuffer, framebuffer, GL_COLOR_BUFFER_BIT, false);
    }

    public void applySettings(ColorSaturationModule.ColorSaturationSettings settings) {
        setUniform("Hue", settings.hue);
        setUniform("Saturation", settings.saturation);
        setUniform("Brightness", settings.brightness);
        setUniform("Contrast", settings.contrast);
    }

    private void setUniform(String name, double value) {
        // Maps v to (v + 1) / 2, so saturation -1 gives 0, 0 gives 0.5 and 1 gives 1, while hue 90
        // gives 45.5.
        this.saturationEffect.getState().setFloat(name, (float) ((value + 1) / 2.0));
    }

    private void ensureSwapBuffer(FramebufferHandle framebuffer) {
        if (!shouldResize(framebuffer.getWidth(), framebuffer.getHeight())) return;

        // The new size is recorded before reallocating so later shouldResize calls compare against
        // it. The old target is closed before the new one is created.
        this.width = framebuffer.getWidth();
        this.height = framebuffer.getHeight();

        if (swapBuffer != null) swapBuffer.close();
        this.swapBuffer = new GlRenderTarget("color_saturation_swap", framebuffer.getWidth(), framebuffer.getHeight(), false);
    }

}
