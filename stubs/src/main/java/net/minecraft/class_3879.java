// Stand-in for the game class net.minecraft.class_3879 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3879<T> extends class_591 {
    public void method_60879(class_4587 a0, class_4588 a1, int a2, int a3) {}
    public void method_62100(class_4587 a0, class_4588 a1, int a2, int a3, int a4) {}
}
