/*
 * Draws a marker as a unit square filled with the given colour at half alpha, on every call
 * whatever the see-through flag.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

import org.joml.Matrix4f;

public class QuadMarkerRenderer implements MarkerRenderer {

	private static final Provider<HudLayerRenderer> RENDERER = GuiceServices.getProvider(HudLayerRenderer.class);

	@Override
	public void render(int x, int y, int z, int id, int color, boolean through, double lift) {
		RenderMatrices.pushStack();
		// Lifted 0.01 plus lift above y, and the 90 degree turn about X lays the square
		// horizontal. The matrix is copied into the element before the stack is popped.
		RenderMatrices.translateDouble(
			x,
			y + 0.01f + lift,
			z
		);

		RenderMatrices.rotateAxis(
			90f, // rotationDegrees
			1f, 0f, 0f  // rotationVector
		);

		PlacedElement quad = new PlacedElement(
			RenderLayer.WITH_CATEGORY,
			new Matrix4f(
				RenderMatrices.currentModelMatrix()
			),
			0f, 0f,
			0f, 1f, 1f,
			ShapeStyle.ShapeStyleBuilder.defaults()
				.setBackground(new SolidColor(ColorUtil.multiplyAlpha(color, 0.5f)))
				.build()
		);
		RENDERER.get().submit(RenderPhase.WORLD_AFTER_TRANSLUCENCY, quad);

		RenderMatrices.popStack();
	}
}
