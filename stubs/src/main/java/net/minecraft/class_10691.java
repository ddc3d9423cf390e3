// Stand-in for the game class net.minecraft.class_10691 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10691 extends class_1297 {
    public class_10691() {}
    public class_10691(class_638 a0, double a1, double a2, double a3, class_1799 a4) {}
    public class_10691(class_638 a0, class_746 a1, class_1799 a2) {}
    public class_10691(class_1937 a0, class_1309 a1, class_1799 a2) {}
    protected void method_7488(class_239 a0) {}
    public void method_24919(class_1297 a0, float a1, float a2, float a3, float a4, float a5) {}
    public class_1297 method_24921() { return null; }
    public void method_5773() {}
    public class_1799 method_7495() { return null; }
}
