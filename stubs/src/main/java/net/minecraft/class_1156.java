// Stand-in for the game class net.minecraft.class_1156 (intermediary name), the tutorial manager: it is told of each
// turn of the mouse and does nothing with it here; no game logic.
package net.minecraft;

public class class_1156 {
    public void method_4908(double deltaX, double deltaY) {}
}
