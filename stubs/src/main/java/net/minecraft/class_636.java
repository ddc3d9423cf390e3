// Stand-in for the game class net.minecraft.class_636 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_636 {
    public void method_2907(class_1934 a) {}
    public boolean method_2908() { return false; }
    public void method_2911() {}
    public boolean method_2913() { return false; }
    public class_1934 method_2920() { return null; }
    public void method_32790(class_1934 a0, class_1934 a1) {}
    public void method_41931(class_638 a0, class_7204 a1) {}
}
