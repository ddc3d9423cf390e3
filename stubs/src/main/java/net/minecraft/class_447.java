// Stand-in for the game class net.minecraft.class_447 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_447 extends class_437 {
    public class_447() {}
    public class_447(Object a0, Object a1) {}
}
