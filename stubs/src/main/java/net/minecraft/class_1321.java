// Stand-in for the game class net.minecraft.class_1321 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1321 extends class_1297 {
    public class_1297 method_35057() { return null; }
}
