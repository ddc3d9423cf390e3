// Stand-in for the game class net.minecraft.class_1303 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1303 extends class_1297 {
    public class_1303() {}
    public class_1303(class_638 a0, double a1, double a2, double a3, int a4) {}
    public void method_5814(double a0, Object a1, double a2) {}
    public void method_5875(boolean a) {}
}
