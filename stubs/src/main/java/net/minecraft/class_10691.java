// Stand-in for the game class net.minecraft.class_10691 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10691 extends class_1297 {
    public int field_6012;
    public class_10691() {}
    public class_10691(class_638 a0, double a1, double a2, double a3, class_1799 a4) {}
    public void method_18799(class_243 a0) {}
    public void method_22862() {}
    public Object method_24921() { return null; }
    public void method_31472() {}
    public boolean method_31481() { return false; }
    public void method_33574(class_243 a0) {}
    public void method_36456(float a0) {}
    public void method_36457(float a0) {}
    public Integer method_5628() { return null; }
    public void method_5773() {}
    public void method_5838(int a0) {}
    public class_638 method_73183() { return null; }
    public class_243 method_73189() { return null; }
    public class_1799 method_7495() { return null; }
}
