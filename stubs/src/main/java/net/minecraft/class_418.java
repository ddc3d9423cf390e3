// Stand-in for the game class net.minecraft.class_418 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_418 extends class_437 {
    public class_418() {}
    public class_418(Object a0, boolean a1, class_746 a2) {}
}
