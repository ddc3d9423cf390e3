/*
 * Combines each frame with the previous output. A shader pass reads the main framebuffer and a
 * stored copy of the last result and writes to a swap buffer. That buffer is then copied into the
 * stored copy and back onto the main framebuffer. Both buffers are rebuilt whenever shouldResize
 * reports a new size.
 */
package net.selvotro.feather;

import net.minecraft.class_276;
import net.minecraft.class_290;

public class MotionBlurPipeline extends EffectPipeline {

	private final ShaderSource shader;
	private final Pipeline saturationPass;

	private GlFramebuffer swapBuffer;
	private GlFramebuffer previousBuffer;

	public MotionBlurPipeline() {
		super(EffectPipeline.ResizePolicy.REALLOCATE_ON_DIFFERENT_SIZE);
		this.shader = ShaderSource.of(
			class_290.field_1585,
			"core/effect.vsh",
			"blur/motionblur.fsh"
		);

		final RenderPipelineBuilder pipelineBuilder = new RenderPipelineBuilder()
			.disableBlend()
			.resetDepthState();

		// A single shader pass with blending disabled; its Phosphor uniform and Sampler1 are set
		// later on its state.
		this.saturationPass = new Pipeline("saturation", pipelineBuilder
			.setShader(this.shader));
	}

	@Override
	public void close() {
		if(this.swapBuffer != null) {
			this.swapBuffer.close();
		}
		if(this.previousBuffer != null) {
			this.previousBuffer.close();
		}
	}

	public void render(class_276 mainFrameBuffer) {
		this.resizeBuffers(mainFrameBuffer);

		if(this.swapBuffer == null) {
			FeatherLogger.error("MotionBlurPipeline", "Swap framebuffer is not initialized");
			return;
		}

		// Sampler1 gets the result kept from the previous frame, while the main buffer is the pass
		// input.
		this.saturationPass.getState().setSampler("Sampler1", this.previousBuffer.getColorTextureId());
		MinecraftFramebuffer framebuffer = new MinecraftFramebuffer(mainFrameBuffer);
		EffectPipeline.blitWithShader(
			framebuffer,
			this.swapBuffer,
			this.saturationPass,
			false
		);

		// Keeping this frame's output here makes it the Sampler1 input for the next frame.
		EffectPipeline.blitFramebuffer(
			this.swapBuffer,
			this.previousBuffer,
			16384,
			false
		);

		// Now render it back onto the main framebuffer
		EffectPipeline.blitFramebuffer(
			this.swapBuffer,
			framebuffer,
			16384,
			false
		);
	}

	public void applySettings(MotionBlurModule.Settings settings) {
		// Maps blurAmount 0 to 100 onto 0.1 to 0.6 for all three components; the default 50 gives
		// 0.1 + 0.25 = 0.35.
		float phosphor = (float) (0.1 + settings.blurAmount / 200.0);
		this.saturationPass.getState().setUniform("Phosphor", phosphor, phosphor, phosphor);
	}

	private void resizeBuffers(class_276 mainFrameBuffer) {
		// Both buffers are freed and recreated together at the new size, so they match the main
		// framebuffer. width and height are stored for the next shouldResize check.
		if(!this.shouldResize(mainFrameBuffer.field_1482, mainFrameBuffer.field_1481)) {
			return;
		} else if(this.swapBuffer != null) {
			this.swapBuffer.close();
		}
		if(this.previousBuffer != null) {
			this.previousBuffer.close();
		}

		this.width = mainFrameBuffer.field_1482;
		this.height = mainFrameBuffer.field_1481;
		this.swapBuffer = new GlFramebuffer(
			"motionblur_swap",
			mainFrameBuffer.field_1482,
			mainFrameBuffer.field_1481,
			false
		);
		this.previousBuffer = new GlFramebuffer(
			"motionblur_previous",
			mainFrameBuffer.field_1482,
			mainFrameBuffer.field_1481,
			false
		);
	}
}
