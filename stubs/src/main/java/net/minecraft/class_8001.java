// Stand-in for the game class net.minecraft.class_8001 (intermediary name), the tooltip positioner at the cursor: a plain
// stand-in written from the client's uses of it; it puts the tooltip beside the cursor, moved back inside the screen
// where it would leave it; no game logic beyond that.
package net.minecraft;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class class_8001 extends class_8000 {
    public static class_8000 field_41687 = new class_8001();
    public Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        Vector2i position = new Vector2i(x, y).add(12, -12);
        method_47945(screenWidth, screenHeight, position, width, height);
        return position;
    }
    private void method_47945(int screenWidth, int screenHeight, Vector2i position, int width, int height) {
        if (position.x + width > screenWidth) {
            position.x = Math.max(position.x - 24 - width, 4);
        }
        if (position.y + height + 3 > screenHeight) {
            position.y = screenHeight - height - 3;
        }
    }
}
