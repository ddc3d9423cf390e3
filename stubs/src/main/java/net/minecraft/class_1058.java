// Stand-in for the game class net.minecraft.class_1058 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1058 {
    public float method_4575() { return 0.0F; }
    public float method_4577() { return 0.0F; }
    public class_2960 method_45852() { return null; }
    public float method_4593() { return 0.0F; }
    public float method_4594() { return 0.0F; }
}
