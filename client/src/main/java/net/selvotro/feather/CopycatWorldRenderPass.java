/*
 * Declares a render-graph pass that binds a colour texture and a depth texture, picks their load
 * operations from one clear flag, and hands a fixed scene submitter to the pass builder.
 * Configuration arrives as an immutable PassData value. build checks that value first, then opens
 * a pass builder and sets, in order, the attachments, the submitter and an optional result
 * callback. If either attachment is missing, no builder is opened and an assertion failure is
 * reported instead.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class CopycatWorldRenderPass extends RenderPass2<CopycatWorldRenderPass.PassData> {

	private static final FeatherAssert logger = Assertions.forName("CopycatWorldRenderPassPipeline");

	/**
	 * One submitter is created per pass object and reused by every build call, so any state it
	 * holds carries across builds.
	 */
	private final SceneCollectHook executor = new SceneSubmitter();

	@Override
	public void build(
			RenderGraphBuilder renderGraphBuilder,
			PassData data
	) {
		// Both handles are required. If either is null, build reports the failure and returns
		// before any builder is opened, so this call adds nothing to the graph.
		if (data.colorAttachment == null || data.depthAttachment == null) {
			logger.fail("required texture handles are null");
			return;
		}

		// try-with-resources closes the builder when the block exits, even on an exception, so
		// every configuration call must stay inside this block.
		try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource("World Pass (Copycat)")) {
			// When clearing, the colour load op fills all four channels with 0, which is
			// transparent black; otherwise the none op is used.
			var colorLoadOp = data.shouldClear
					? ColorLoadOp.rgba(0.0F, 0.0F, 0.0F, 0.0F)
					: ColorLoadOp.getNone();
			var depthLoadOp = data.shouldClear
					? DepthLoadOp.load()
					: DepthLoadOp.none();

			passBuilder.updateFrame(0, data.colorAttachment, colorLoadOp);
			passBuilder.updateLayer(data.depthAttachment, depthLoadOp);
			passBuilder.setCursor(executor);

			// The callback is optional. When present, it is registered through onScreenEvent and
			// is later given true only if the command list reports a max texture size above zero.
			if (data.onCommandCountKnown != null) {
				passBuilder.onScreenEvent(cmdList -> data.onCommandCountKnown.accept(cmdList.getMaxTextureSize() > 0));
			}
		}
	}

	/**
	 * Configuration for the Copycat world render pass.
	 */
	public static final class PassData {
		final TextureHandle colorAttachment;
		final TextureHandle depthAttachment;
		final boolean shouldClear;
		/**
		 * When null, build registers no event handler.
		 */
		@Nullable
		final Consumer<Boolean> onCommandCountKnown;

		/**
		 * Creates a new pass configuration.
		 *
		 * @param colorAttachment        Color attachment handle
		 * @param depthAttachment        Depth attachment handle
		 * @param shouldClear            Whether to clear both attachments before rendering
		 * @param onCommandCountKnown    Callback receiving whether the pass recorded any commands
		 */
		public PassData(TextureHandle colorAttachment, TextureHandle depthAttachment, boolean shouldClear, @Nullable Consumer<Boolean> onCommandCountKnown) {
			this.colorAttachment = colorAttachment;
			this.depthAttachment = depthAttachment;
			this.shouldClear = shouldClear;
			this.onCommandCountKnown = onCommandCountKnown;
		}

		public TextureHandle getColorAttachment() {
			return this.colorAttachment;
		}

		public TextureHandle getDepthAttachment() {
			return this.depthAttachment;
		}

		public boolean isShouldClear() {
			return this.shouldClear;
		}

		@Nullable
		public Consumer<Boolean> getOnCommandCountKnown() {
			return this.onCommandCountKnown;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (!(o instanceof PassData other)) {
				return false;
			} else if (this.isShouldClear() != other.isShouldClear()) {
				return false;
			} else {
				Object this$colorAttachment = this.getColorAttachment();
				Object other$colorAttachment = other.getColorAttachment();
				if (this$colorAttachment == null ? other$colorAttachment == null : this$colorAttachment.equals(other$colorAttachment)) {
					Object this$depthAttachment = this.getDepthAttachment();
					Object other$depthAttachment = other.getDepthAttachment();
					if (this$depthAttachment == null ? other$depthAttachment == null : this$depthAttachment.equals(other$depthAttachment)) {
						Object this$onCommandCountKnown = this.getOnCommandCountKnown();
						Object other$onCommandCountKnown = other.getOnCommandCountKnown();
						return this$onCommandCountKnown == null ? other$onCommandCountKnown == null : this$onCommandCountKnown.equals(other$onCommandCountKnown);
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}

		@Override
		public int hashCode() {
			// Each field is mixed in with multiplier 59, the flag maps to 79 or 97, and a null
			// field maps to 43. For example, true with all three references null gives 138, then
			// 8185, then 482958, then 28494565. The same four fields as in equals are used, so
			// equal values get equal hashes.
			int PRIME = 59;
			int result = 1;
			result = result * 59 + (this.isShouldClear() ? 79 : 97);
			Object $colorAttachment = this.getColorAttachment();
			result = result * 59 + ($colorAttachment == null ? 43 : $colorAttachment.hashCode());
			Object $depthAttachment = this.getDepthAttachment();
			result = result * 59 + ($depthAttachment == null ? 43 : $depthAttachment.hashCode());
			Object $onCommandCountKnown = this.getOnCommandCountKnown();
			result = result * 59 + ($onCommandCountKnown == null ? 43 : $onCommandCountKnown.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "CopycatWorldRenderPassPipeline.Data(colorAttachment=" + this.getColorAttachment() + ", depthAttachment=" + this.getDepthAttachment() + ", shouldClear=" + this.isShouldClear() + ", onCommandCountKnown=" + this.getOnCommandCountKnown() + ")";
		}
	}
}
