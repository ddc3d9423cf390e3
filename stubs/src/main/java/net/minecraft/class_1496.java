// Stand-in for the game class net.minecraft.class_1496 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1496 extends class_1429 {
    public int method_6702() { return 0; }
}
