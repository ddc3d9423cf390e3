/*
 * Draws the crosshair as a single ring centred on the screen and scaled by the module's scale,
 * with an optional outline color. It then gives crosshair listeners a square of side size around
 * the centre. The ring's size comes from both the size and gap settings, so raising either one
 * makes it larger.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public class CircleCrosshairRenderer extends CrosshairRenderer {
    public CircleCrosshairRenderer(CrosshairModule mod) {
        super(mod);
    }

    @Override
    public void render(
        HudLayerRenderer mBuffers,
        RenderLayer state,
        int screenWidth,
        int screenHeight,
        int color) {
        // Worked default: getSize() is 15 and gap is 3, so size = 12/4 + 0 = 3. The floor of 1
        // keeps small settings from making the ring vanish or go negative.
        double size = (this.module.getSize() - 3.0) / 4.0 + (this.module.getGap() - 3.0);
        size = Math.max(size, 1.0);
        double screenX = (double) screenWidth / 2.0;
        double screenY = (double) screenHeight / 2.0;
        // Used as the border width, so outlineThickness 1 gives 0.5. The overlay is null when
        // outline is off.
        double halfOutline = this.settings.outlineThickness / 2.0;
        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(screenX, screenY, 0.0);
        RenderMatrices.scaleUniform(this.module.getScale());

        // The outer edge sits half a stroke beyond size. The argument after it is inner radius
        // over outer radius: radius 3.5 and thickness 1 give 2.5/3.5 ≈ 0.71, and min() keeps it at
        // 0 or above when the stroke is wider than the radius.
        double radius = size + settings.thickness / 2.0;
        mBuffers.submitForLayer(
            18L,
            new ColoredPosition(
                state,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                0.0f,
                0.0f,
                0.0f,
                (float) radius,
                (float) ((radius - Math.min(settings.thickness, radius)) / radius),
                0.0f,
                360.0f,
                ShapeStyle.ShapeStyleBuilder.defaults()
                    .setBackground(new SolidColor(color))
                    .setOverlay(
                        this.settings.outline ? new SolidColor(this.module.getOutlineColor()) : null)
                    .setBorderWidth((float) halfOutline)
                    .build()));

        CrosshairRenderListener.crosshairRenderEvent
            .getValue()
            .renderCrosshair((float) -size / 2, (float) -size / 2, (float) size, (float) size);
        RenderMatrices.popStack();
    }
}
