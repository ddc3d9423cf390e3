/*
 * Tests whether a point lies in an 8x8 square near the bottom-right corner of a rectangle, bounds
 * inclusive; e.g. x=0,w=100 gives cornerX=90, covering 90 to 98.
 */
package net.selvotro.feather;

public class IconHitTest {

    public static boolean isPointInCorner(int x, int y, int w, int h, double mouseX, double mouseY) {
        int cornerX = x + w - 8 - 1 - 1;
        int cornerY = y + h - 8 - 1 - 2;
        return mouseX >= cornerX && mouseX <= cornerX + 8 && mouseY >= cornerY && mouseY <= cornerY + 8;
    }
}
