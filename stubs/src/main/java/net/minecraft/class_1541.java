// Stand-in for the game class net.minecraft.class_1541 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1541 extends class_1297 {
    public int method_6969() { return 0; }
}
