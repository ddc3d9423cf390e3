// Stand-in for the game class net.minecraft.class_1531 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1531 {
    public class_1531() {}
    public class_1531(Object a0, double a1, double a2, double a3) {}
    public void method_18799(Object a) {}
    public void method_24830(boolean a) {}
}
