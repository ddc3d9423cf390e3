/*
 * Draws a marker's value as a number label centered on the cell at x, y, z. The label is rotated
 * by the value the client returns through class_310, then scaled to text size. It is queued on the
 * GUI batcher for the world pass after translucency.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;

import org.joml.Matrix4f;

public class TextLabelRenderer implements MarkerRenderer {

    Provider<GuiBatcher> renderQueue =  ProviderFactory.get(GuiBatcher.class);

    @Override
    public void render(int x, int y, int z, int value, int color, boolean visible, double offset) {
        String text = value + "";

        RenderMatrices.pushStack();

        // Adding 0.5 on each axis moves from the cell's corner to its center.
        RenderMatrices.translateDouble(x + 0.5, y + 0.5 + offset, z + 0.5);

        RenderMatrices.rotate(class_310.method_1551().method_1561().method_24197());
        // Shrinks text units to 1/32 and flips y, since text coordinates grow downward.
        RenderMatrices.scaleDouble(0.03125, -0.03125, 0.0625);
        // Shifting by half the width and half the line height centers the text on the point;
        // integer division makes a width of 13 give -6.
        var data = new TextBatchData(
                TextureRegistry.FONT_ATLAS,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                -TextDrawer.getStringWidth(text) / 2,
                -TextDrawer.getLineHeightOffset(true) / 2f,
                TextWrapper.of(text),
                ColorUtil.toTextColor(color)
        );

        renderQueue.get().submit(ProfileSection.WORLD_AFTER_TRANSLUCENCY, data);

        RenderMatrices.popStack();
    }

}
