/*
 * Applies motion blur to a framebuffer by drawing each frame through a shader that also samples
 * the previous frame's result. render first matches two off-screen targets to the framebuffer's
 * size. It then draws the framebuffer through the shader into swapBuffer with previousBuffer bound
 * as Sampler1, copies the result into previousBuffer, and copies it back into the framebuffer.
 * applySettings sets the Phosphor value, and close frees both targets.
 */
package net.selvotro.feather;

import net.minecraft.class_276;
import net.minecraft.class_290;

public class MotionBlurPipeline extends EffectPipeline {

    // The fullscreen effect shader (effect vertex stage, motion blur fragment stage) with Sampler1.
    private final ShaderProgramKey shaderProgram = FullscreenShaderBuilder.motionBlur();
    private final Pipeline saturationPass;
    private GlRenderTarget swapBuffer;
    private GlRenderTarget previousBuffer;

    public MotionBlurPipeline() {
        super(ResizePolicy.REALLOCATE_ON_DIFFERENT_SIZE);
        RenderPipeline3.Builder builder = new RenderPipeline3.Builder()
                .resetDepthState()
                .disableCulling();
        // applySettings sets Phosphor on this pass's state, and render sets Sampler1.
        saturationPass = new Pipeline("saturation", builder.setShader(shaderProgram));
    }

    @Override
    public void close() {
        if (swapBuffer != null) {
            swapBuffer.close();
        }
        if (previousBuffer != null) {
            previousBuffer.close();
        }
    }

    public void render(class_276 framebuffer) {
        ensureBuffers(framebuffer);

        // Nothing is drawn while the targets have not been created.
        if (swapBuffer == null) {
            FeatherLog.FeatherLogger.warn("MotionBlurPipeline", "Swap framebuffer is not initialized");
            return;
        }

        saturationPass.getState().setSampler("Sampler1", previousBuffer.getColorTextureId());

        MinecraftFramebuffer mainTarget = new MinecraftFramebuffer(framebuffer);

        // Saving into previousBuffer before writing back means the next frame samples this frame's
        // blurred output; both copies move color only.
        blitWithShader(mainTarget, swapBuffer, saturationPass, false);
        blitFramebuffer(swapBuffer, previousBuffer, 16384 /* GL_COLOR_BUFFER_BIT */, false);
        blitFramebuffer(swapBuffer, mainTarget, 16384 /* GL_COLOR_BUFFER_BIT */, false);
    }

    public void applySettings(MotionBlurModule.Settings settings) {
        // Maps blurAmount 0..100 to 0.1..0.6 on all three components: the default of 50 gives 0.1
        // + 0.25 = 0.35.
        float f = (float) (0.1 + (settings.blurAmount / 200f));
        saturationPass.getState().setVec3("Phosphor", f, f, f);

    }

    private void ensureBuffers(class_276 framebuffer) {
        // Targets are rebuilt only when shouldResize reports a new size, and the old ones are
        // closed before being replaced.
        if (!shouldResize(framebuffer.field_1482, framebuffer.field_1481)) return;

        if (swapBuffer != null) {
            swapBuffer.close();
        }
        if (previousBuffer != null) {
            previousBuffer.close();
        }

        // The new size is recorded so that later shouldResize calls compare against it.
        this.width = framebuffer.field_1482;
        this.height = framebuffer.field_1481;

        swapBuffer = new GlRenderTarget("motionblur_swap", framebuffer.field_1482, framebuffer.field_1481, false);
        previousBuffer = new GlRenderTarget("motionblur_previous", framebuffer.field_1482, framebuffer.field_1481, false);
    }
}
