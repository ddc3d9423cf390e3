/*
 * Hit-tests the 8x8 pin button in the bottom-right corner of a server entry.
 */
package net.selvotro.feather;

public class PinButtonBounds {
  public static boolean isPinButtonHovered(
      int x, int y, int width, int height, double mouseX, double mouseY) {
    // Example: x=0 and width=100 give buttonX=91, so the tested range is 91..99, edges included.
    int buttonX = x + width - 8 - 1;
    int buttonY = y + height - 8 - 1;
    int buttonSize = 8;

    return mouseX >= buttonX
        && mouseX <= buttonX + buttonSize
        && mouseY >= buttonY
        && mouseY <= buttonY + buttonSize;
  }
}
