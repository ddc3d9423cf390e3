/*
 * Draws a marker as a cross texture lying flat at x, y, z, tinted with the given color at half
 * opacity. It skips drawing when visible is false. Like the colored-quad marker, it positions a
 * unit square with the model matrix stack and queues it on the GUI batcher for the world pass
 * after translucency.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2960;

import org.joml.Matrix4f;

public class CrossTextureRenderer implements MarkerRenderer {

    private static final class_2960 CROSS_TEXTURE = Identifiers.of("textures/block/cross.png");
    private final Provider<GuiBatcher> renderQueue = ProviderFactory.get(GuiBatcher.class);

    @Override
    public void render(int x, int y, int z, int value, int color, boolean visible, double offset) {
        // Returning before pushStack keeps the matrix stack balanced, because nothing has been
        // pushed that would need popping.
        if (!visible) return;

        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(x, y + 0.01f + offset, z);
        RenderMatrices.rotateAxis(90, 1, 0, 0);

        TextureBrush texture = new TextureBrush(CROSS_TEXTURE, 0, 0, 16, 16, 16, 16, ColorUtil2.withAlpha(color, 0.5f));

        Brush brush = Brush.Builder.create()
                .layer(texture)
                .build();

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
                brush
        );
        // Only a copy of the pushed transform goes into rectData, so popping afterward restores
        // the stack for the caller without affecting the queued draw.
        renderQueue.get().submit(ProfileSection.WORLD_AFTER_TRANSLUCENCY, rectData);

        RenderMatrices.popStack();
    }
}
