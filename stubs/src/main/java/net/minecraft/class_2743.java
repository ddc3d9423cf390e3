// Stand-in for the game class net.minecraft.class_2743 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2743 {
    public int method_11818() { return 0; }
    public class_243 method_73085() { return null; }
}
