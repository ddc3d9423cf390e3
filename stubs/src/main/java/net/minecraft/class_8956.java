// Stand-in for the game class net.minecraft.class_8956 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8956 extends class_1676 {
    public class_8956() {}
    public class_8956(class_1657 a0, class_1937 a1, double a2, double a3, double a4) {}
    public class_243 method_18798() { return null; }
    protected void method_55055(class_243 a0) {}
    public void method_5773() {}
    public class_243 method_73189() { return null; }
    protected void method_7454(class_3966 a0) {}
}
