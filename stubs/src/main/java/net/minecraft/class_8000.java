// Stand-in for the game class net.minecraft.class_8000 (intermediary name), a tooltip positioner: a plain stand-in written
// from the client's uses of it; it places a tooltip where it is asked for; no game logic.
package net.minecraft;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class class_8000 {
    public Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height) {
        return new Vector2i(x, y);
    }
}
