/*
 * Draws a marker as the cross texture on a unit square at the given position, tinted with the
 * colour at half alpha. It draws only when the see-through flag is set.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;

import org.joml.Matrix4f;

public class CrossMarkerRenderer implements MarkerRenderer {

	private static final class_2960 CROSS_TEXTURE = Identifiers.wishId("textures/block/cross.png");
	private final Provider<HudLayerRenderer> renderer = GuiceServices.getProvider(HudLayerRenderer.class);

	@Override
	public void render(int x, int y, int z, int id, int color, boolean through, double lift) {
		if(!through) {
			return;
		}
		RenderMatrices.pushStack();

		// Raised 0.01 plus lift above y, then turned 90 degrees about the X axis so the 1 by 1
		// square lies horizontally.
		RenderMatrices.translateDouble(
			x,
			y + 0.01f + lift,
			z
		);

		RenderMatrices.rotateAxis(90f, 1.0f, 0.0f, 0.0f);

		// Sprite:
		TintedTextureRegion content = new TintedTextureRegion(
			CROSS_TEXTURE,
			0f, 0f,
			16, 16,
			16, 16,
			ColorUtil.multiplyAlpha(
				color,
				0.5f
			)
		);

		// Style:
		final ShapeStyle style = ShapeStyle.ShapeStyleBuilder
			.defaults()
			.setBackground(content)
			.build();

		PlacedElement quad = new PlacedElement(
			RenderLayer.WITH_CATEGORY,
			new Matrix4f(RenderMatrices.currentModelMatrix()),
			0f, 0f,
			0f, 1f, 1f,
			style
		);

		// Submitted for the WORLD_AFTER_TRANSLUCENCY phase. The element holds its own copy of the
		// matrix, so popping the stack afterwards does not change it.
		this.renderer.get().submit(RenderPhase.WORLD_AFTER_TRANSLUCENCY, quad);

		RenderMatrices.popStack();
	}
}
