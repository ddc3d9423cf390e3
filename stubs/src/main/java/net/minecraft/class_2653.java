// Stand-in for the game class net.minecraft.class_2653 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2653 {
    public class_1799 method_11449() { return null; }
    public int method_11450() { return 0; }
    public int method_11452() { return 0; }
}
