// Stand-in for the game class net.minecraft.class_766 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_766 {
    public class_766() {}
    public class_766(Object a) {}
    public void method_3317(class_332 a0, int a1, int a2, boolean a3) {}
}
