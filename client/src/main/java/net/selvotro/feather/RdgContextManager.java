/*
 * Picks the color and depth targets that a render phase draws into, choosing between the game's
 * main render target, an optional override pair, and a separate source pair for the inventory
 * player picture-in-picture phase. Callers set the override through setOverrideContext, and both
 * getMainTargetTextures and buildFrameContext read it, so it must be set before a frame's context
 * is built. Main-target views are wrapped through RhiBridge and loaded into the render graph
 * builder by name. In dev mode their GL texture ids are also checked.
 */
package net.selvotro.feather;

import net.minecraft.class_276;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;

public class RdgContextManager {
	private static final Logger logger = LoggerFactory2.createAllLevelLogger("RdgContextManager");
	private static final FeatherAssert backendLogger = Assertions.forName("RdgContextManager");

	/**
	 * When non-null and holding color, world phases draw into it and getMainTargetTextures reports
	 * no main textures.
	 */
	@Nullable
	private ColorDepthTargets overrideContext;

	public void setOverrideContext(@Nullable ColorDepthTargets override) {
		this.overrideContext = override;
	}

	/**
	 * Writes the main color texture to out[0] and the depth texture to out[1], so out needs at
	 * least two slots, and returns that same array; it returns null when an override with color is
	 * set or when either view cannot be wrapped.
	 */
	public RhiTexture @Nullable [] getMainTargetTextures(RhiTexture[] out) {
		if (overrideContext != null && overrideContext.hasColor()) {
			return null;
		}
		final class_276 target = MinecraftHelper.getTrueMainRenderTarget();
		final TextureView2 color = RhiBridge.toRhiColorView(target);
		final TextureView2 depth = RhiBridge.toRhiDepthView(target);
		if (color == null || depth == null) {
			return null;
		}
		out[0] = color.getTexture();
		out[1] = depth.getTexture();
		return out;
	}

	public RenderTargetSet buildFrameContext(RenderGraphBuilder builder, RenderPhase phase) {
		if (phase == RenderPhase.GUI_INVENTORY_PLAYER_PIP) {
			return buildPipContext(builder);
		}

		// Only phases within the world use the override; every other phase falls through to the
		// main target.
		if (phase.withinWorld() && overrideContext != null && overrideContext.hasColor()) {
			// The main-target set is built even when the override has its own depth, so the
			// builder loads the main targets in both cases; its getDarkTheme value is the depth
			// fallback.
			RenderTargetSet defaultContext = buildMainTargetContext(builder);
			TextureHandle color = overrideContext.getColor();
			TextureHandle depth = overrideContext.hasDepth() ? overrideContext.getDepth() : defaultContext.getDarkTheme();
			return new RenderTargetSet(color, depth);
		}

		return buildMainTargetContext(builder);
	}

	private RenderTargetSet buildMainTargetContext(RenderGraphBuilder builder) {
		final class_276 target = MinecraftHelper.getTrueMainRenderTarget();

		final TextureView2 color0View = RhiBridge.toRhiColorView(target);
		if (color0View == null) {
			backendLogger.fail("wrapMainTargetColor returned null on active backend");
		}
		final TextureHandle color0Handle = builder.load("MainTarget/Color0", color0View);

		final TextureView2 depthView = RhiBridge.toRhiDepthView(target);
		if (depthView == null) {
			backendLogger.fail("wrapMainTargetDepth returned null on active backend");
		}
		final TextureHandle depthHandle = builder.load("Main Target Depth", depthView);

		// Both textures are checked only after both loads; the check logs an error and does not
		// throw.
		validateTexture(color0View.getTexture());
		validateTexture(depthView.getTexture());

		return new RenderTargetSet(color0Handle, depthHandle);
	}

	private RenderTargetSet buildPipContext(RenderGraphBuilder builder) {
		TextureHandle color = builder.load(new OutputColorTarget());
		TextureHandle depth = builder.load(new RenderSystemDepthSource());
		return new RenderTargetSet(color, depth);
	}

	private void validateTexture(RhiTexture texture) {
		// Skipped outside dev mode and for non-GL textures, since only a GL id can be tested with
		// glIsTexture.
		if (!WishFlags.isDevMode()) {
			return;
		}
		if (!(texture instanceof GlRhiTexture)) {
			return;
		}
		int textureId = ((GlRhiTexture) texture).getGlId();
		boolean isValidTexture = GL11.glIsTexture(textureId);
		if (!isValidTexture) {
			logger.error("MainTarget texture ID {} is NOT a valid GL texture!", textureId);
		}
	}
}
