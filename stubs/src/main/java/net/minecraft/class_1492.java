// Stand-in for the game class net.minecraft.class_1492 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1492 extends class_1496 {
    // Its inventory's columns: none without a chest.
    @Override
    public int method_6702() { return 0; }
}
