/*
 * Applies a frame-feedback blur through a MotionBlurPipeline that is created lazily and closed on
 * disable. On each render tick the module either creates the pipeline or runs it on the
 * framebuffer from method_1522. onRender pushes the current blurAmount into the pipeline every
 * frame, so slider changes show at once.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
@ModuleDefinition(
	type = ModuleType.MOTION_BLUR,
	metadata = @ModuleMetadata(
		nameKey = "feather.modulename.motionblur",
		iconUrl = "https://assets.feathercdn.net/game/mods/motionblur.svg",
		descriptionKey = "feather.moduledescription.motionblur",
		category = ModCategory.PVP
	)
)
public class MotionBlurModule extends Module<MotionBlurModule.Settings> {
	private final class_310 client;

	@Nullable
	private MotionBlurPipeline pipeline;

	/**
	 * Latched on the first construction failure. Nothing in this class clears it, so after one
	 * failure the effect stays off.
	 */
	private boolean pipelineFailed = false;

	@Inject
	MotionBlurModule(class_310 client) {
		this.client = client;
	}

	@Override
	public void onEnable() {
		RenderTickCallback.EVENT.register((RenderTickCallback) e -> {
			this.updatePipeline();
		});
	}

	@Override
	public void onRender() {
		if (this.pipeline == null) {
			return;
		}

		this.pipeline.applySettings(settings);
	}

	@Override
	public void onDisable() {
		if (this.pipeline == null) {
			return;
		}

		// Closing frees the pipeline's buffers. Nulling the field makes the next update build a
		// new pipeline after the module is re-enabled.
		this.pipeline.close();
		this.pipeline = null;
	}

	private void updatePipeline() {
		if (!this.isEnabled()) {
			return;
		}

		// Skipped while client.field_1755 is non-null.
		if (this.client.field_1755 != null) {
			return;
		}

		if (this.pipelineFailed) {
			return;
		}

		if (this.pipeline == null) {
			// The pass that builds the pipeline returns without rendering, so blur starts on the
			// following render tick.
			try {
				this.pipeline = new MotionBlurPipeline();
				this.pipeline.applySettings(settings);
			} catch (Throwable t) {
				this.pipelineFailed = true;
				FeatherLogger.error("MotionBlur", "Unable to load color saturation pipeline");
			}
			return;
		}

		// No frame is processed while method_1522 returns null.
		if(class_310.method_1551().method_1522() == null) {
			return;
		}
		this.pipeline.render(
				class_310.method_1551().method_1522()
		);
	}

	public static class Settings extends ModuleConfig {

		@Setting(id = "blurAmount", nameKey = "feather.modules.motionblur.blurAmount", defaultValue = "50", order = @Order(0))
		@Range(min = 0, max = 100)
		public double blurAmount;
	}
}
