// Stand-in for the game class net.minecraft.class_429 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_429 extends class_437 {
    public class_429() {}
    public class_429(Object a0, class_315 a1) {}
}
