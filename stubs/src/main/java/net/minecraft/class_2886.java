// Stand-in for the game class net.minecraft.class_2886 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2886 extends class_2596 {
    public class_2886() {}
    public class_2886(class_1268 a0, int a1, float a2, float a3) {}
}
