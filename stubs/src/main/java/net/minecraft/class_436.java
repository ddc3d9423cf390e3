// Stand-in for the game class net.minecraft.class_436 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_436 extends class_437 {
    public class_436() {}
    public class_436(Object a) {}
}
