// Stand-in for the game class net.minecraft.class_456 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_456 {
    // Draws the widget's tooltip (the host knows no advancement, so no widget is made).
    public void method_2331(class_332 context, int originX, int originY, float alpha, int x, int y) {}
}
