// Stand-in for the game class net.minecraft.class_526 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_526 extends class_437 {
    public class_526() {}
    public class_526(class_442 a) {}
}
