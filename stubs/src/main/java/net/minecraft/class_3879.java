// Stand-in for the game class net.minecraft.class_3879 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
// A model: its render keeps the overlay and tint it was drawn with (it draws no vertices).
package net.minecraft;

public class class_3879<T> extends class_591 {
    public int overlay;
    public int tint;
    public void method_60879(class_4587 a0, class_4588 a1, int a2, int a3) {}
    public void method_62100(class_4587 a0, class_4588 a1, int a2, int a3, int a4) {
        overlay = a3;
        tint = a4;
    }
}
