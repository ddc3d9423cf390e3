/*
 * Draws the id as text centred on the given position and turned to face the camera, in the given
 * colour.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public class TextMarkerRenderer implements MarkerRenderer {

	Provider<HudLayerRenderer> renderer = GuiceServices.getProvider(HudLayerRenderer.class);

	@Override
	public void render(int x, int y, int z, int id, int color, boolean through, double lift) {
		String position = "" + id;
		RenderMatrices.pushStack();

		RenderMatrices.translateDouble(
			x + 0.5,
			y + 0.5 + lift,
			z + 0.5
		);

		// Face the camera
		RenderMatrices.rotate(
			GameAccessUtil.getCameraRotation(class_310.method_1551())
		);

		// Each text unit becomes 0.5 * 0.0625 = 0.03125 on X and Y. Y is negated so text, whose
		// rows grow downward, is not drawn upside down.
		RenderMatrices.scaleDouble(
			0.5f * 0.0625,
			-0.5f * 0.0625,
			0.0625
		);

		// Offsetting by half the text width and half the box height centres the text on the
		// translated point.
		Placement placedText = new Placement(
			ValueKey.DEFAULT_PRIMARY,
			new Matrix4f(
				RenderMatrices.currentModelMatrix()
			),
			-TextRenderHelper.getTextWidth(position) / 2,
			-TextRenderHelper.getBoxHeight(true) / 2f,
			FormattedText.plain(position),
			TextureFactory.fromColorRepeated(color)
		);

		this.renderer.get().submit(RenderPhase.WORLD_AFTER_TRANSLUCENCY, placedText);

		RenderMatrices.popStack();
	}
}
