/*
 * Draws a faint white corner outline around a hovered row and does nothing otherwise; mouseX is
 * not used.
 */
package net.selvotro.feather;

import java.awt.Color;

public class SelectionHighlight {

    public static void renderHighlight(int x, int y, int width, int height, int mouseX, boolean hovered) {
        if (!hovered) {
            return;
        }
        // The outline reaches 1 pixel past the row on the left, top and bottom, and stops 9 pixels
        // short of its right edge.
        GuiDraw.drawWhiteRectCorners(
                x - 1,
                y - 1,
                x + width - 9,
                y + height + 1,
                new Color(255, 255, 255, 50).getRGB());
    }

}
