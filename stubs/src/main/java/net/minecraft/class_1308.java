// Stand-in for the game class net.minecraft.class_1308 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1308 extends class_1297 {
    public class_1309 method_5968() { return null; }
}
