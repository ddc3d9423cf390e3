// Stand-in for the game class net.minecraft.class_583 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_583<T> extends class_3879<T> {
    public void method_2828(class_4587 a0, class_4588 a1, int a2, int a3, float a4, float a5, float a6, float a7) {}
}
