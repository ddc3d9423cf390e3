/*
 * Draws a translucent white box behind a hovered item by submitting a background command to the
 * GUI end render phase.
 */
package net.selvotro.feather;

import java.awt.Color;

public class HoverHighlight {

    private static final int hoverColor = new Color(255, 255, 255, 50).getRGB();

    public static void drawHover(ZLayerMatrixStack matrixStack, int left, int top, int width, int height, int mouseX, boolean hovered) {
        if (!hovered) return;
        // The box starts one unit above and left of the item, and is 2 taller and 8 narrower.
        GuiceServices.getInstance(PhaseSceneQueue.class).submitScene(RenderPhase.GUI_END,
            new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), left - 1, top - 1, 0.0f, width - 8, height + 2,
                BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(hoverColor)).build()));
    }
}
