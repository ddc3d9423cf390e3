// Stand-in for the game class net.minecraft.class_1060 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1060 {
    public void method_4616(class_2960 a0, Object a1) {}
    public class_1044 method_4619(class_2960 a) { return null; }
}
