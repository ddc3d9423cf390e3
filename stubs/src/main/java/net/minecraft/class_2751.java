// Stand-in for the game class net.minecraft.class_2751 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2751 {
    public int method_11837() { return 0; }
}
