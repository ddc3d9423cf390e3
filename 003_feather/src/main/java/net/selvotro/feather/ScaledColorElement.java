/*
 * Draws a filled square in the given color, with an optional outline, whose side is derived from
 * the module size. The square is centred on screen and scaled, and then the crosshair render event
 * fires with the same bounds.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public class ScaledColorElement extends CrosshairRenderer {
    public ScaledColorElement(CrosshairModule module) {
        super(module);
    }

    @Override
    public void render(HudLayerRenderer layerRenderer, RenderLayer renderLayer, int windowWidth, int windowHeight, int color) {
        // Maps the module size to the square's side: a size of 15 gives (15 - 3) / 4 = 3, and a
        // size below 3 gives a negative side.
        double cssSize = (this.module.getSize() - 3D) / 4D;
        var size = (float) cssSize;
        float ex = toScreenX(windowWidth, size);
        float ey = toScreenY(windowHeight, size);

        RenderMatrices.pushStack();
        RenderMatrices.translate(ex, ey, 0);
        RenderMatrices.scaleUniform(this.module.getScale());

        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new SolidColor(color))
                .setOverlay(settings.outlined ? new SolidColor(module.getOutlineColor()) : null)
                .setBorderWidth(this.settings.opacity)
                .build();

        layerRenderer.submitForLayer(18, new PlacedElement(renderLayer, new Matrix4f(RenderMatrices.currentModelMatrix()), (-size / 2), (-size / 2), 0, size, size, style));
        // Listeners get the centred bounds while the translated and scaled matrix is still on the
        // stack.
        CrosshairRenderListener.crosshairRenderEvent.getValue().renderCrosshair(-size / 2, -size / 2, size, size);

        RenderMatrices.popStack();
    }
}
