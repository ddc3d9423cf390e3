// Stand-in for the game class net.minecraft.class_379 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_379 {
    public float method_16798(boolean a) { return 0.0F; }
    public float method_16799() { return 0.0F; }
    public float method_16800() { return 0.0F; }
}
