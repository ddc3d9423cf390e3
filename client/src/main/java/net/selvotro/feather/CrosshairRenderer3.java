/*
 * Draws a four-arm crosshair as solid rectangles around the origin, then fires CROSSHAIR_EVENT
 * with a centered square. Each frame drawCrosshair first refills settings2 from the module, the
 * inherited settings and the color; only then do the side methods read its scale, left, halfWidth
 * and right. Each arm goes through drawRect, which submits a fill and, when settings.outline is
 * set, an enlarged outline command.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public class CrosshairRenderer3 extends CrosshairRenderer2 {

	protected final PanelLayout settings2 = new PanelLayout();

	public CrosshairRenderer3(final CrosshairModule crosshair) {
		super(crosshair);
	}

	@Override
	protected void drawCrosshair(final ISceneCollector sceneCollector, final ZLayerMatrixStack matrixStack,
		final RenderState guiState, final int screenWidth, final int screenHeight, final int color) {
		// Must run before drawing, since every arm position below is computed from the freshly
		// laid out settings2.
		this.settings2.layout(this.crosshairModule, this.settings, color);

		final BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
			.setBackground(new SolidColor(color))
			.build();
		this.drawSides(sceneCollector, matrixStack, guiState, style);
		this.drawCrosshair(matrixStack);
	}

	protected void drawCrosshair(final ZLayerMatrixStack matrixStack) {
		// Passes a square of side settings2.right with its top-left corner at minus half that
		// side, so the square is centered on the origin.
		CrosshairListener.CROSSHAIR_EVENT.invoker().renderCrosshair(matrixStack,
			-this.settings2.right / 2.0F, -this.settings2.right / 2.0F,
			this.settings2.right, this.settings2.right);
	}

	protected void drawSides(final ISceneCollector sceneCollector, final ZLayerMatrixStack matrixStack,
		final RenderState guiState, final BoxStyle style) {
		this.drawTop(sceneCollector, matrixStack, guiState, style, this.settings2);
		this.drawLeft(sceneCollector, matrixStack, guiState, style, this.settings2);
		this.drawRight(sceneCollector, matrixStack, guiState, style, this.settings2);
		this.drawBottom(sceneCollector, matrixStack, guiState, style, this.settings2);
	}

	protected void drawTop(final ISceneCollector sceneCollector, final ZLayerMatrixStack matrixStack,
		final RenderState guiState, final BoxStyle style, final PanelLayout d) {
		final float posX = -d.scale / 2.0F;
		// The arm's near edge stops d.left/2 above center. With scale 2, left 6 and halfWidth 4
		// the arm spans x -1..1 and y -7..-3, and the bottom arm mirrors it at y 3..7.
		final float posY = -d.left / 2.0F - d.halfWidth;

		this.drawRect(sceneCollector, matrixStack, guiState, style, posX, posY, d.scale, d.halfWidth);
	}

	protected void drawLeft(final ISceneCollector sceneCollector, final ZLayerMatrixStack matrixStack,
		final RenderState guiState, final BoxStyle style, final PanelLayout d) {
		// Same geometry turned sideways: width halfWidth, height scale, ending d.left/2 left of
		// center.
		final float posX = -d.left / 2.0F - d.halfWidth;
		final float posY = -d.scale / 2.0F;

		this.drawRect(sceneCollector, matrixStack, guiState, style, posX, posY, d.halfWidth, d.scale);
	}

	protected void drawRight(final ISceneCollector sceneCollector, final ZLayerMatrixStack matrixStack,
		final RenderState guiState, final BoxStyle style, final PanelLayout d) {
		final float posX = d.left / 2.0F;
		final float posY = -d.scale / 2.0F;

		this.drawRect(sceneCollector, matrixStack, guiState, style, posX, posY, d.halfWidth, d.scale);
	}

	protected void drawBottom(final ISceneCollector sceneCollector, final ZLayerMatrixStack matrixStack,
		final RenderState guiState, final BoxStyle style, final PanelLayout d) {
		final float posX = -d.scale / 2.0F;
		final float posY = d.left / 2.0F;

		this.drawRect(sceneCollector, matrixStack, guiState, style, posX, posY, d.scale, d.halfWidth);
	}

	protected void drawRect(final ISceneCollector sceneCollector, final ZLayerMatrixStack matrixStack,
		final RenderState state, final BoxStyle style,
		final float x, final float y, final float width, final float height) {

		final Transform transform = matrixStack.createTransform();
		sceneCollector.submit(new BackgroundRenderCommand(state, transform, x, y, 0, width, height, style));

		// Without the outline setting each arm is a single fill command.
		if (!this.settings.outline) {
			return;
		}

		final float borderThickness = this.crosshairModule.getOutlineOffset();
		// The outline grows by the offset on every side and sits at z -1 instead of 0. With offset
		// 1, a 2x4 arm at (x, y) becomes 4x6 at (x-1, y-1).
		sceneCollector.submit(new BackgroundRenderCommand(state, transform,
			x - borderThickness, y - borderThickness, -1.0f,
			width + borderThickness * 2, height + borderThickness * 2,
			IconFactory.solidColorIcon(this.crosshairModule.getOutlineColor())));
	}
}
