/*
 * Draws a faint white outline around a row, only while it is hovered.
 */
package net.selvotro.feather;

import java.awt.Color;

public class SelectionHighlight {
	
	public static void renderHoverOutline(int x, int y, int width, int height, int mouseX, boolean hovered) {
		if (!hovered) {
			return;
		}
		
		// The outline extends 1px above and below, with its right edge 9px short of the full
		// width, at alpha 50.
		GuiDraw.drawWhiteRectCorners(x - 1, y - 1, x + width - 9, y + height + 1, new Color(255, 255, 255, 50).getRGB());
	}
	
}
