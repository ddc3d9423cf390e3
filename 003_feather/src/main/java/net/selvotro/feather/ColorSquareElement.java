/*
 * Draws the crosshair as a filled square in the given color, with an optional outline. It pushes
 * the matrix stack, moves to the point the base class computes from the window size, applies the
 * module's scale, and submits one element to layer 18. It then pops the stack.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public class ColorSquareElement extends CrosshairRenderer {
    public ColorSquareElement(CrosshairModule module) {
        super(module);
    }

    @Override
    public void render(HudLayerRenderer layerRenderer, RenderLayer renderLayer, int windowWidth, int windowHeight, int color) {
        float size = this.settings.size;
        var ex = toScreenX(windowWidth, size);
        var ey = toScreenY(windowHeight, size);

        RenderMatrices.pushStack();
        RenderMatrices.translate(ex, ey, 0);
        RenderMatrices.scaleUniform(module.getScale());

        // The offset of -size / 2 on both axes centres the square on the translated point: a size
        // of 8 spans from -4 to 4.
        drawSquare(layerRenderer,renderLayer, -size / 2, -size / 2, 0.0F, size, color);

        RenderMatrices.popStack();
    }

    private void drawSquare(HudLayerRenderer layerRenderer,
                            RenderLayer renderLayer,
                            float x, float y, float z, float size, int color) {
        ShapeStyle s = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new SolidColor(color))
                .setOverlay(settings.outlined ? new SolidColor(module.getOutlineColor()) : null)
                .setBorderWidth(this.settings.opacity)
                .build();

        // The element gets its own copy of the current model matrix, so the popStack that follows
        // does not change the transform it was submitted with.
        layerRenderer.submitForLayer(18, new PlacedElement(renderLayer, new Matrix4f(RenderMatrices.currentModelMatrix()), x, y, 0.0F, size, size, s));
    }
}
