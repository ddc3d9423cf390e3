/*
 * Binds a render pass's output target and prepares it for drawing. applyOutputState notifies
 * NestedStateManager, binds the target's framebuffer, sets the viewport when the pass enables
 * scissoring, and then clears the requested color, depth and stencil buffers with one clear call.
 * clear() is the counterpart: it ends the bind through NestedStateManager. The public
 * inOutputState flag is raised around binding and unbinding, so isOutputActive reports false while
 * those steps run inside a pass. MainRenderTarget takes ids and sizes from RenderSystem's output
 * texture overrides when a color override is set, and from the game's main render target
 * otherwise.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.mixin.core.MinecraftClientAccessor;
import net.minecraft.class_10865;
import net.minecraft.class_10868;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30C;

/**
 * Controls output target binding and configuration.
 */
public class OutputStateShard {
	private static final Logger logger = DevLog.getLogger("OutputStateShard");

	// Saved state
	private static boolean flagSaved = false;
	/**
	 * Gates both setStencilFunc and the stencil cleanup in clear(), and clear() resets it to
	 * false.
	 */
	private static boolean stencilActive = false;

	// Set while this class binds or unbinds framebuffers
	public static boolean inOutputState = false;

	/**
	 * Applies output state - binds framebuffer and configures viewport/scissor
	 */
	public static void applyOutputState(
			RenderTargetHandle renderTarget,
			RenderPassStateBuilder passState) {

		// Sent before the framebuffer changes; clear() sends the matching onEndOutputBind.
		NestedStateManager.instance.onBeginOutputBind();

		flagSaved = passState.isDepthMaskEnabled();

		// Bind framebuffer
		try {
			// The flag is raised only for the bind call, and the finally block lowers it even if
			// binding throws, so isOutputActive cannot stay stuck at false.
			inOutputState = true;
			GlStateUtil.bindFramebuffer(
				GL30C.GL_FRAMEBUFFER,
				renderTarget.getFramebufferId()
			);
		} finally {
			inOutputState = false;
		}

		// Configure scissor/viewport if enabled
		if (passState.isScissorEnabled()) {
			// The stencil hook fires whenever scissor is enabled, before the viewport is set.
			NestedStateManager.instance.onEnableStencil();
			// Relative mode covers the whole target, so a 1920x1080 target gives viewport (0, 0,
			// 1920, 1080); otherwise the scissor box supplies x, y, width and height in that
			// order.
			if(passState.isScissorRelative()) {
				// Relative to screen
				GlStateUtil.setViewport(
					0,
					0,
					renderTarget.getWidth2(),
					renderTarget.getHeight2()
				);
			} else {
				// The box must hold at least four ints, or the indexing below throws.
				int[] scissor = passState.getScissorBox();
				GlStateUtil.setViewport(
					scissor[0],
					scissor[1],
					scissor[2],
					scissor[3]
				);
			}
		}

		// Clear buffers if requested
		int clearMask = 0;

		// Color Buffer
		if (passState.isClearColorEnabled()) {
			// Each enabled buffer ORs in its bit and sets its clear value first, so color plus
			// depth gives GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT and a single clear covers
			// both.
			clearMask |= GL11.GL_COLOR_BUFFER_BIT;
			// Read as red, green, blue, alpha, which needs at least four entries.
			var clearColor = passState.getClearColor();
			GlStateUtil.clearColor(
				clearColor[0],
				clearColor[1],
				clearColor[2],
				clearColor[3]
			);
		}

		// Depth Buffer
		if (passState.isClearEnabled()) {
			clearMask |= GL11.GL_DEPTH_BUFFER_BIT;
			GlStateUtil.clearDepth(passState.getClearDepth());
		}

		// Stencil Buffer
		if (passState.isClearStencilEnabled()) {
			clearMask |= GL11.GL_STENCIL_BUFFER_BIT;
			// The stencil write mask is opened to all eight bits so that the clear writes the full
			// stencil value, and it stays at 0xFF afterwards.
			GL11.glStencilMask(0xFF);
			GlStateUtil.clearStencil(passState.getClearStencil());
		}

		// When no clear is requested, no clear call is issued.
		if (clearMask != 0) {
			GlStateManager._clear(clearMask);
		}
	}

	/**
	 * Each flag is true when the pipeline has the matching state object.
	 */
	public static void applyStencilState(RenderPipeline3 pipeline) {
		setStencilFunc(
			pipeline.polygonOffsetState != null,
			pipeline.depthState != null
		);
	}

	/**
	 * Does nothing unless stencilActive is set. With polygon offset, it only warns in debug mode
	 * and leaves the stencil function unchanged. Otherwise the test always passes, the reference
	 * value is 1 for depth pipelines and 2 for the rest, and all eight bits are compared.
	 */
	public static void setStencilFunc(boolean polygonOffset, boolean depth) {
		// Apply stencil test function
		if (stencilActive) {
			if(polygonOffset) {
				if (FeatherFlags.isDebugMode()) {
					logger.warn("Someone uses stencil in a shader pass. FIX THIS!");
				}
			} else {
				GL11.glStencilFunc(
					GL11.GL_ALWAYS,
					depth ? 1 : 2,
					0xFF
				);
			}
		}
	}

	/**
	 * Clears output state and restores state
	 */
	public static void clear() {
		// Disable stencil test if we enabled it
		if (stencilActive) {
			// Resetting before notifying means this cleanup runs once per activation.
			stencilActive = false;
			NestedStateManager.instance.onClearFramebuffer();
		}
		// Checked apart from stencilActive, so the disable hook runs whenever NestedStateManager
		// still holds viewport state.
		if(NestedStateManager.instance.hasViewportState()) {
			NestedStateManager.instance.onDisableStencil();
		}

		// Unbind framebuffer
		try {
			// Same raise-and-lower pattern as the bind, so the end notification runs with the flag
			// set.
			inOutputState = true;
			NestedStateManager.instance.onEndOutputBind();
		} finally {
			inOutputState = false;
		}
	}

	/**
	 * Checks if output state is currently active
	 */
	public static boolean isOutputActive() {
		// True only while RenderPass2 reports a pass and no bind or unbind in this class is in
		// progress.
		return RenderPass2.isInPass() && !inOutputState;
	}

	/**
	 * Main render target handle implementation
	 */
	public static class MainRenderTarget implements RenderTargetHandle {
		@Override
		public Object getHandle() {
			// Null while a color override is set, because getMainTarget returns null then.
			return getMainTarget();
		}

		@Override
		public int getFramebufferId() {
			// The ternaries only copy the override fields. A color override wins: its id comes
			// from class_10868.method_68426, given the device's method_68401 result and the depth
			// override's texture, or null when there is no depth override.
			var color = RenderSystem.outputColorTextureOverride != null ? RenderSystem.outputColorTextureOverride : null;
			var depth = RenderSystem.outputDepthTextureOverride != null ? RenderSystem.outputDepthTextureOverride : null;
			if(color != null) {
				return ((class_10868) color.texture())
					.method_68426(
						((class_10865) RenderSystem.getDevice())
							.method_68401(),
						depth == null ? null : depth.texture());
			}
			return RenderTargetWrapper.framebufferIdOf(
				getMainTarget()
			);
		}

		@Override
		public int getColorTextureId() {
			// With a color override, that texture's own id is returned.
			var color = RenderSystem.outputColorTextureOverride != null ? RenderSystem.outputColorTextureOverride : null;
			var depth = RenderSystem.outputDepthTextureOverride != null ? RenderSystem.outputDepthTextureOverride : null;
			if(color != null) {
				return ((class_10868) color.texture()).method_68427();
			}
			return RenderTargetWrapper.colorTextureIdOf(
				getMainTarget()
			);
		}

		@Override
		public int getDepthTextureId() {
			var color = RenderSystem.outputColorTextureOverride != null ? RenderSystem.outputColorTextureOverride : null;
			var depth = RenderSystem.outputDepthTextureOverride != null ? RenderSystem.outputDepthTextureOverride : null;
			// A color override without a depth override yields -1.
			if(color != null) {
				return depth != null ? ((class_10868) depth.texture()).method_68427() : -1;
			}
			return RenderTargetWrapper.depthTextureIdOf(
				getMainTarget()
			);
		}

		@Override
		public int getWidth2() {
			// Width comes from mip level 0 of the color override when one is set, and from
			// field_1482 of the main target otherwise.
			if(RenderSystem.outputColorTextureOverride != null) {
				return RenderSystem.outputColorTextureOverride.texture().getWidth(0);
			}
			return getMainTarget().field_1482;
		}

		@Override
		public int getHeight2() {
			// Same choice as the width, using field_1481.
			if(RenderSystem.outputColorTextureOverride != null) {
				return RenderSystem.outputColorTextureOverride.texture().getHeight(0);
			}
			return getMainTarget().field_1481;
		}

		/**
		 * Returns null whenever a color override exists, which is why the id and size methods test
		 * the override before using this. Otherwise it returns the main render target through
		 * MinecraftClientAccessor.
		 */
		private static class_276 getMainTarget() {
			if(RenderSystem.outputColorTextureOverride != null) {
				return null;
			}
			return ((MinecraftClientAccessor) class_310.method_1551()).getTrueMainRenderTarget();
		}

	}

	/**
	 * Setter for the output flag
	 */
	public static class OutputFlagAccess {
		/**
		 * Writes the shared flag with no automatic reset, unlike the bind paths, so isOutputActive
		 * stays false until the flag is set back.
		 */
		public static void setOutputFlag(boolean value) {
			inOutputState = value;
		}
	}
}
