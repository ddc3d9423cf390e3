// Stand-in for the game class net.minecraft.class_457 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_457 extends class_437 {
    public class_457() {}
    public class_457(Object a) {}
    public Object method_2335(class_8781 a) { return null; }
}
