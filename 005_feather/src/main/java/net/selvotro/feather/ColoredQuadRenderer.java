/*
 * Draws a marker as a flat colored unit square at half opacity at x, y, z. The square is placed
 * with the shared model matrix stack and queued on the GUI batcher for the world pass after
 * translucency, rather than drawn at once.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

import org.joml.Matrix4f;

public class ColoredQuadRenderer implements MarkerRenderer {

    private static final Provider<GuiBatcher> RENDER_QUEUE = ProviderFactory.get(GuiBatcher.class);

    @Override
    public void render(int x, int y, int z, int value, int color, boolean visible, double offset) {
        RenderMatrices.pushStack();
        // The 0.01 lift keeps the square just above the surface at y so the two do not fight for
        // depth; offset raises it further.
        RenderMatrices.translateDouble(x, y + 0.01f + offset, z);
        // Turning 90 degrees about X lays the square's XY plane flat into the horizontal plane.
        RenderMatrices.rotateAxis(90, 1, 0, 0);

        SolidColorBrush brush = new SolidColorBrush(ColorUtil2.withAlpha(color, 0.5f));

        RectBatchData rectData = new RectBatchData(
                ItemTexture.ATLAS,
                new Matrix4f(
                        RenderMatrices.currentModelMatrix()
                ),
                0,
                0,
                0,
                1,
                1,
                Brush.Builder.create().layer(brush).build()
        );
        // The model matrix was copied into rectData, so the popStack below does not change the
        // queued square's transform.
        RENDER_QUEUE.get().submit(ProfileSection.WORLD_AFTER_TRANSLUCENCY, rectData);

        RenderMatrices.popStack();
    }

}
