// Stand-in for the game class net.minecraft.class_313 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_313 {
    public int method_1616() { return 0; }
    public int method_1618() { return 0; }
}
