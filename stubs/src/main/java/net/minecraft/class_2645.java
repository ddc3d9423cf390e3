// Stand-in for the game class net.minecraft.class_2645 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2645 {
    public int method_36148() { return 0; }
}
